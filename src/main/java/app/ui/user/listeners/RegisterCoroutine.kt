/*
 * Registers a new account. The password is hashed and sent with the phone and verification code as
 * a user_register request on the IO dispatcher. The reply is then handled back in the caller's
 * context. Status "0" re-enables the next button. Any other status that carries a user uploads its
 * token, saves the session, and finishes with RESULT_OK.
 */
package app.ui.user.listeners

import android.app.Activity
import android.widget.TextView
import android.widget.Toast
import app.util.Md5.md5
import com.tordaro.install.R
import com.tordaro.install.data.ApiResult
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.user.RegisterActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class RegisterCoroutine(private val activity: RegisterActivity, private val password: String, private val phone: String, private val verificationCode: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { with(activity) {
    val start = System.currentTimeMillis()
    val result = coroutineScope {
        async(Dispatchers.IO) {
            val passwordMd5 = md5(password)
            // A null or empty hash ends the request early with a local status "0" reply, so the UI
            // takes the failure branch and no network call is made.
            if (passwordMd5.isNullOrEmpty())
                return@async ApiResult<UserInfo>("0", "未知错误")
            val options = HashMap<String, String>().apply {
                put("action", "user_register")
                put("phone", phone)
                put("verificationcode", verificationCode)
                put("password", passwordMd5)
            }
            postForResult(options, UserInfo::class.java)
        }.await()
    }
    // start is read before the request, so lastLogin records when registration began, not when the
    // reply arrived.
    result.result?.lastLogin = start
    Toast.makeText(this, result.msg, Toast.LENGTH_LONG).show()
    if (result.status == "0") {
        findViewById<TextView>(R.id.tv_next_button).isEnabled = true
    } else {
        // A status other than "0" that has no user only shows the toast, and the next button stays
        // as it was.
        result.result?.let {
            TokenUploader.instance.uploadToken(it.token)
            UserSession.saveUser(this, it)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
    }
}
