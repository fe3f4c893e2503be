/*
 * Sends a subscribe request for a tapped game and ignores taps while the activity's pendingJob is
 * still active. The request runs on the IO dispatcher inside the activity's scope. Its status then
 * either reloads the list or logs the user out.
 */
package app.ui.user.listeners

import app.home.CommentRepository
import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.user.MySubscribeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SubscribeItemHandler(
    private val activity: MySubscribeActivity
) : (GameItemData, Int) -> Unit {
    override fun invoke(data: GameItemData, position: Int) {
        val currentJob = activity.pendingJob
        if (currentJob != null && currentJob.isActive) {
            return
        }

        activity.pendingJob = activity.launch {
            val response = async(Dispatchers.IO) {
                CommentRepository.subscribeGame(UserSession.currentUser.token, data.id)
            }.await()
            // Statuses 1 and 2 both reload the list; any status not listed here does nothing.
            when (response.status) {
                "1" -> activity.loadSubscriptions()
                "2" -> activity.loadSubscriptions()
                "3" -> {
                    UserSession.logout(activity)
                    UserSession.loginActivityIfNeeded(activity)
                }
            }
        }
    }
}
