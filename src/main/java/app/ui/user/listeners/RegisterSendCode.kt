/*
 * Asks the server to send a registration verification code to the entered phone and, on success,
 * runs the same 60-second resend countdown used for binding. No session token is sent. The request
 * runs on Dispatchers.IO and is awaited, and the countdown is launched in the receiver scope, so
 * the function returns before it finishes.
 */
package app.ui.user.listeners

import android.text.Editable
import android.widget.TextView
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.ui.user.RegisterActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.sendRegisterCode(activity: RegisterActivity, phone: Editable) {

    val result = async(Dispatchers.IO) {
        val params: MutableMap<String, String?> = HashMap()
        params["action"] = "register_sendcode"
        // The Editable is read as text here and again after the reply, so the stored number is
        // whatever the field holds once the response arrives.
        params["phone"] = phone.toString()
        postForResult(params, Any::class.java)
    }.await()

    Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()

    if (result.status == "1") {
        activity.mVerificationCodePhone = phone.toString()
        var btnGetCode: TextView = activity.findViewById(R.id.tv_get_verification_code)
        btnGetCode.text = activity.getString(R.string.resend_code)  //修改按钮文字
        var tvCountdown: TextView = activity.findViewById(R.id.tv_resend_code_countdown)
        tvCountdown.visibility = android.view.View.VISIBLE
        tvCountdown.text = activity.getString(R.string.countdown_text, 60)
        var countdown = 60

        launch {
            while (countdown > 0) {
                // Sixty one-second ticks count the label down from 60 to 0 before the button is
                // re-enabled and the label hidden.
                delay(1000)
                countdown--
                var tvCountdown: TextView = activity.findViewById(R.id.tv_resend_code_countdown)
                tvCountdown.text = activity.getString(R.string.countdown_text, countdown)
            }
            btnGetCode = activity.findViewById(R.id.tv_get_verification_code)
            btnGetCode.isEnabled = true
            tvCountdown = activity.findViewById(R.id.tv_resend_code_countdown)
            tvCountdown.visibility = android.view.View.GONE
        }
    } else {
        var btnGetCode: TextView = activity.findViewById(R.id.tv_get_verification_code)
        btnGetCode.isEnabled = true
    }
}
