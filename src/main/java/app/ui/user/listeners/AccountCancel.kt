/*
 * Posts the caller-built params off the main thread and toasts the reply message. It then acts on
 * the status: "1" or "3" logs out, and "0" re-enables the cancel view.
 */
package app.ui.user.listeners

import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.ui.user.UserInfoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class AccountCancel(private val activity: UserInfoActivity, private val params: HashMap<String, String>) {

    suspend fun update() {
        val result = coroutineScope {
            async(Dispatchers.IO) {
                postForResult(params, Any::class.java)
            }.await()
        }
        
        Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
        
        // Any other status leaves the screen as it is after the toast.
        when (result.status) {
            "1" -> UserSession.logout(activity)
            "0" -> activity.findViewById<TextView>(R.id.tv_cancel_user).apply { isEnabled = true }
            "3" -> UserSession.logout(activity)
        }
    }
}
