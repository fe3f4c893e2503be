/*
 * Requests a password-recovery code for a phone number with a backpwd request on the IO dispatcher
 * and shows the server's message. On status "1" it records the phone, relabels the button as
 * resend, and runs a 60-second countdown in the label below it. Otherwise it re-enables the
 * get-code button at once. On success that button is enabled again only when the countdown ends.
 */
package app.ui.user.listeners

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.ui.user.RecoverPasswordActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SendCodeCoroutine(private val activity: RecoverPasswordActivity, private val phone: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { with(activity) {
    val result = coroutineScope {
        async(Dispatchers.IO) {
            val options = HashMap<String, String>().apply {
                put("action", "backpwd")
                put("phone", phone)
            }
            postForResult(options, Any::class.java)
        }.await()
    }
    Toast.makeText(this, result.msg, Toast.LENGTH_LONG).show()
    if (result.status == "1") {
        // Keeps the number the code was actually sent to, in case the field is edited afterwards.
        pendingPhone = phone
        findViewById<TextView>(R.id.tv_get_verification_code).text = getString(R.string.resend)
        findViewById<TextView>(R.id.tv_resend_code_countdown).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_resend_code_countdown).text =
            getString(R.string.cd_check_placeholder, 60)
        var countdown = 60
        // The inner coroutineScope waits for the countdown, so invoke does not return until about
        // 60 seconds pass or the scope is cancelled.
        coroutineScope {
            launch {
                // Each pass waits one second, then decrements and shows the value. The label shows
                // 60 first, 59 after one second, and 0 after sixty.
                while (countdown > 0) {
                    delay(1000)
                    countdown--
                    findViewById<TextView>(R.id.tv_resend_code_countdown).text =
                        getString(R.string.cd_check_placeholder, countdown)
                }
                findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = true
                findViewById<TextView>(R.id.tv_resend_code_countdown).visibility = View.GONE
            }
        }
    } else {
        findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = true
    }
}
    }
}
