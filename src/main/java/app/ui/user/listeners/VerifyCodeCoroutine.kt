/*
 * Checks a recovery verification code. The phone and the entered code are posted as a yzm_sub
 * request on the IO dispatcher, and the reply picks the next screen. Status "1" with a user opens
 * step two with the returned token and closes this screen. Status "3" goes to the main screen.
 * Anything else re-enables the next button.
 */
package app.ui.user.listeners

import android.content.Intent
import android.text.Editable
import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.user.RecoverPasswordActivity
import com.tordaro.install.ui.user.RecoverPasswordStep2Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class VerifyCodeCoroutine(private val activity: RecoverPasswordActivity, private val phone: String, private val code: Editable) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { with(activity) {
    val result = coroutineScope {
        async(Dispatchers.IO) {
            val options = HashMap<String, String>().apply {
                put("action", "yzm_sub")
                put("phone", phone)
                put("verificationcode", code.toString())
            }
            postForResult(options, UserInfo::class.java)
        }.await()
    }
    Toast.makeText(this, result.msg, Toast.LENGTH_LONG).show()
    // Status "1" without a user falls through to the last branch, which lets the user retry.
    if (result.status == "1" && result.result != null) {
        val nextIntent = Intent(this, RecoverPasswordStep2Activity::class.java)
        // The token travels to the step-two activity as the "token" intent extra.
        nextIntent.putExtra("token", result.result!!.token)
        startActivity(nextIntent)
        finish()
    } else if (result.status == "3") {
        UserSession.navigateToMain(this)
    } else {
        findViewById<TextView>(R.id.tv_next_button).isEnabled = true
    }
}
    }
}
