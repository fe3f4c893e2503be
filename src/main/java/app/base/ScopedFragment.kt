/*
 * Gives fragments a main-thread coroutine scope named after the concrete class, rebuilt on demand
 * once cancelled, and forwards onDestroyView to an abstract hook.
 */
package app.base

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

abstract class ScopedFragment : Fragment() {

    var scope: CoroutineScope = MainScope() + CoroutineName(javaClass.simpleName)

    // 旧的作用域已取消时重新创建
    val scopeNew: CoroutineScope
        get() {
            if (!scope.isActive) {
                scope = MainScope() + CoroutineName(javaClass.simpleName)
            }
            return scope
        }


    override fun onDestroy() {
        super.onDestroy()
        // Going through scopeNew means the scope always ends up cancelled here, and the next
        // scopeNew access yields a fresh working scope.
        scopeNew.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    abstract fun onViewDestroyed()
}
