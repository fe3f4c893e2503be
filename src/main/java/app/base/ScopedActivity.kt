/*
 * Makes an activity a CoroutineScope backed by a MainScope, so coroutines launched from it run on
 * the main thread.
 */
package app.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

abstract class ScopedActivity : BaseActivity(), CoroutineScope {
    val scope: CoroutineScope = MainScope()

    init {
        this + CoroutineName(this::class.java.simpleName)
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onDestroy() {
        super.onDestroy()
        // cancel() acts on the delegated scope's job, ending every child coroutine.
        cancel()
    }

}
