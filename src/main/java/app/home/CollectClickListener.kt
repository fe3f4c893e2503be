/*
 * Handles taps on the detail page's collect control: it ignores taps until the first tab fragment
 * has loaded or while a previous request is still running, then, once
 * UserSession.loginActivityIfNeeded returns true, sends the collect toggle for the page's item on
 * the IO dispatcher and applies the returned status.
 */
package app.home

import android.view.View
import app.ui.user.listeners.UserSession
import com.tordaro.install.ui.home.DetailPageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Toggle application collection state.
 */
class CollectClickListener(
    private val activity: DetailPageActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!activity.fragmentList[0].loaded) return
        if (activity.collectJob?.isActive == true) return
        if (UserSession.loginActivityIfNeeded(activity))
            activity.collectJob = activity.launch toggleCollect@{
                val response = async(Dispatchers.IO) {
                    CommentRepository.collectGame(
                        UserSession.currentUser.token,
                        activity.data.id
                    )
                }.await()
                // Status "1" marks the item collected, "2" uncollected, and "3" logs out and
                // prompts login again; any other value changes nothing.
                when (response.status) {
                    "1" -> activity.setCollected(true)
                    "2" -> activity.setCollected(false)
                    "3" -> {
                        UserSession.logout(activity)
                        UserSession.loginActivityIfNeeded(activity)
                    }
                }
            }
    }

}
