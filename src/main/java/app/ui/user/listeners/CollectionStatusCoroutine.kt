/*
 * Sends a collect request for one game on the IO dispatcher and awaits it, then acts on the
 * returned status in the caller's scope. Statuses "1" and "2" reload the collection list, "3"
 * clears the session and opens login, and any other status does nothing.
 */
package app.ui.user.listeners

import app.home.CommentRepository
import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.user.MyCollectionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CollectionStatusCoroutine(private val activity: MyCollectionActivity, private val item: GameItemData) {

    suspend fun invoke(scope: CoroutineScope) {
        val resultType = scope.async(Dispatchers.IO) {
            CommentRepository.collectGame(UserSession.currentUser.token, item.id)
        }.await().status
        when (resultType) {
            "1" -> activity.loadCollection()
            "2" -> activity.loadCollection()
            "3" -> {
                UserSession.logout(activity)
                UserSession.loginActivityIfNeeded(activity)
            }
        }
    }
}
