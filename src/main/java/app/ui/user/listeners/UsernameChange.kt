/*
 * Sends an edit_username request with the session token on the IO dispatcher, then toasts the
 * reply. It re-enables the confirm button on "0", logs out on "3", and otherwise saves the new
 * username into the session and finishes with RESULT_OK.
 */
package app.ui.user.listeners

import android.app.Activity.RESULT_OK
import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.ui.user.ChangeUsernameActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class UsernameChange(private val activity: ChangeUsernameActivity, private val username: String) : suspend (CoroutineScope) -> Unit {
    /**
     * Makes the instance usable as a suspend (CoroutineScope) -> Unit block; the scope is unused
     * and all work is in update.
     */
    override suspend fun invoke(scope: CoroutineScope) = update()

    suspend fun update() {
        val result = coroutineScope {
            async(Dispatchers.IO) {
                val params = hashMapOf<String, String>().apply {
                    this["action"] = "edit_username"
                    this["token"] = UserSession.currentUser.token
                    this["username"] = username
                }
                postForResult(params, Any::class.java)
            }.await()
        }

        Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()

        when (result.status) {
            "0" -> activity.findViewById<TextView>(R.id.tv_confirm_button).apply { isEnabled = true }
            "3" -> UserSession.logout(activity)
            else -> {
                // 手动拷贝并更新用户名
                val updatedUser = UserSession.currentUser.copy(username = username)
                // The user is saved before setResult and finish, so the session holds the new
                // username by the time the screen closes.
                UserSession.saveUser(activity, updatedUser)
                activity.setResult(RESULT_OK)
                activity.finish()
            }
        }
    }
}
