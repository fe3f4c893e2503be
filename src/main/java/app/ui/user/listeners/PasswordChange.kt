/*
 * Sends an edit_pwd request carrying the session token and the MD5 of both typed passwords, then
 * toasts the reply. By status, it logs out ("3"), re-enables the confirm button ("0"), or finishes
 * with RESULT_OK.
 */
package app.ui.user.listeners

import android.app.Activity.RESULT_OK
import android.text.Editable
import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.ui.user.ChangePasswordActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import app.util.Md5.md5

class PasswordChange(
    private val activity: ChangePasswordActivity,
    private val oldPassword: Editable,
    private val newPassword: Editable
) {
    suspend fun update() {
        val result = coroutineScope {
            async(Dispatchers.IO) {
                val params = hashMapOf<String, String>().apply {
                    this["action"] = "edit_pwd"
                    this["token"] = UserSession.currentUser.token
                    // Both Editables are read here on the IO thread; if md5 returns null, !!
                    // throws, and the exception surfaces from await to the caller of update.
                    this["old_pwd"] = md5(oldPassword.toString())!!
                    this["new_pwd"] = md5(newPassword.toString())!!
                }
                postForResult(params, Any::class.java)
            }.await()
        }

        Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()

        when (result.status) {
            "3" -> {
                UserSession.logout(activity)
            }
            "0" -> {
                // 重新启用按钮让用户重试
                activity.findViewById<TextView>(R.id.tv_confirm_button).apply { isEnabled = true }
            }
            else -> {
                // No session data changes on this path; only RESULT_OK reports the outcome.
                activity.setResult(RESULT_OK)
                activity.finish()
            }
        }
    }
}
