/*
 * Reacts to an action on a collection entry by running a CollectionStatusCoroutine in the
 * activity's coroutine scope.
 */
package app.ui.user.listeners

import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.user.MyCollectionActivity
import kotlinx.coroutines.launch

class CollectionItemHandler(private val activity: MyCollectionActivity) : (GameItemData, Int) -> Unit {

    override fun invoke(data: GameItemData, position: Int) {
        // Only start a new request when none is running
        if (null == activity.pendingJob || activity.pendingJob?.isActive == false)
            // Taps that arrive while this job is active are dropped, not queued; a completed or
            // cancelled job lets the next tap start a new one.
            activity.pendingJob = activity.launch { CollectionStatusCoroutine(activity, data).invoke(this) }
    }
}
