/*
 * Gives pager pages a lazy first load: the first startDelayedLoad call waits briefly, runs
 * onDelayedLoad on the IO dispatcher, then hides the progress views and calls loadData on the main
 * scope. Progress views are found by resource name, so any layout with those ids works. Once
 * firstLoad is false, a re-created view binds at once in onViewCreated instead.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.download.JobListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class LateInitFragment : ScopedFragment() {
    /**
     * Set to true only at the very end of the first delayed-load sequence.
     */
    var loaded = false
    /**
     * When true, the delayed load leaves the frame overlay visible; nothing in this class sets it.
     */
    var lateInitReady = false
    /**
     * Cleared on the first startDelayedLoad call, so later calls do nothing and onViewCreated
     * knows the page was already loaded once.
     */
    var firstLoad = true
    open val loader: JobListener? = null

    private fun hideProgressBarFor(fragment: LateInitFragment) {
        fragment.hideProgressBar()
    }

    fun hideFrameProgress() {
        val idShow = context?.resources?.getIdentifier("fl_late_init_progress", "id", context!!.packageName)
        if (view != null) {
            val group = view as ViewGroup
            if (idShow != null) {
                group.findViewById<FrameLayout?>(idShow)?.visibility = View.GONE
            }
        }
    }

    fun hideProgressBar() {
        val idGone: Int? = context?.resources?.getIdentifier("pb_late_init_progress", "id", context!!.packageName)
        if (view != null) {
            val group = view as ViewGroup
            if (idGone != null) {
                group.findViewById<ProgressBar?>(idGone)?.visibility = View.GONE
            }
        }
    }

    fun startDelayedLoad() {
        if (firstLoad) {
            firstLoad = false
            scopeNew.launch {
                // Three pauses (200 ms, then 50, then 100) separate load, binding and overlay
                // removal, and each is followed by an isActive check so a cancelled scope stops
                // the sequence midway.
                delay(200)
                if (!isActive) return@launch
                // onDelayedLoad runs on the IO dispatcher as a child job, and join keeps the UI
                // steps below from starting until it ends.
                val loader = launch(Dispatchers.IO) {
                    onDelayedLoad()
                }
                loader.join()
                hideProgressBarFor(this@LateInitFragment)
                delay(50)
                if (!isActive) return@launch
                loadData()

                delay(100)
                if (!isActive) return@launch
                if (!lateInitReady)
                    hideFrameProgress()

                loaded = true
            }

        }
    }

    open suspend fun onDelayedLoad() {
    }

    /**
     * Before the first load this does nothing and the page waits for startDelayedLoad; after it, a
     * re-created view is bound immediately without any delay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!firstLoad) {
            hideProgressBar()
            hideFrameProgress()
            loadData()
        }
    }

    open fun onUserVisibilityChanged(isVisible: Boolean) {
    }

    override fun onViewDestroyed() {
    }

    abstract fun loadData()
    abstract fun refreshData()
}
