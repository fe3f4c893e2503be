/*
 * Runs one login request off the main thread and applies the reply to LoginActivity. The form is
 * posted on the IO dispatcher and awaited, and the reply's message is then toasted in every case.
 * Its status picks the outcome: "0" re-enables the login controls, and "3" clears the session and
 * goes to the main screen. Any other status stores a returned user and closes the screen with
 * RESULT_OK.
 */
package app.ui.user.listeners

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.data.ApiResult
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.user.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Sends the login form in params and applies the result to the login screen.
 */
class LoginCoroutine(
    private val activity: LoginActivity,
    private val params: HashMap<String, String>
) {

    suspend fun invoke(scope: CoroutineScope) {
        // The timestamp is taken before the request is sent, so the saved lastLogin marks when
        // login began, and UserSession.isLoginExpired counts its 30 days from this value.
        val startTime = System.currentTimeMillis()
        val deferred = scope.async(Dispatchers.IO) {
            postForResult(params, UserInfo::class.java)
        }
        val awaitForResult: ApiResult<UserInfo> = deferred.await()
        awaitForResult.result?.lastLogin = startTime
        Toast.makeText(activity, awaitForResult.msg, Toast.LENGTH_LONG).show()
        when (awaitForResult.status) {
            "0" -> {
                activity.findViewById<TextView>(R.id.tv_login_button).isEnabled = true
                activity.findViewById<TextView>(R.id.tv_qq_login).isEnabled = true
                activity.findViewById<ImageView>(R.id.iv_qq_login).isEnabled = true
                activity.findViewById<TextView>(R.id.tv_wx_login).isEnabled = true
                activity.findViewById<ImageView>(R.id.iv_wx_login).isEnabled = true
                activity.findViewById<TextView>(R.id.tv_wb_login).isEnabled = true
                activity.findViewById<ImageView>(R.id.iv_wb_login).isEnabled = true
            }
            "3" -> {
                UserSession.navigateToMain(activity)
            }
            else -> {
                val data = awaitForResult.result
                // A reply with no user leaves the screen open, and nothing changes apart from the
                // toast.
                if (data != null) {
                    val token: String? = data.token
                    TokenUploader.instance.uploadToken(token)
                    UserSession.saveUser(activity, data)
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
        }
    }
}
