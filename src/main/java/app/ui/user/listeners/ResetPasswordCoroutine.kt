/*
 * Submits a new password during recovery. The hashed password and the activity's token go out as a
 * backpwd_sub request on the IO dispatcher. Status "1" or "3" then sends the user to the main
 * screen, and anything else re-enables the confirm button.
 */
package app.ui.user.listeners

import android.text.Editable
import android.widget.TextView
import android.widget.Toast
import app.util.Md5.md5
import com.tordaro.install.R
import com.tordaro.install.ui.user.RecoverPasswordStep2Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun RecoverPasswordStep2Activity.resetPassword(password: Editable) {
    val result = coroutineScope {
        async(Dispatchers.IO) {
            val options = HashMap<String, String>().apply {
                put("action", "backpwd_sub")
                // A missing token is sent as an empty string rather than left out.
                put("token", token ?: "")
                put("password", md5(password.toString())!!)
            }
            postForResult(options, Any::class.java)
        }.await()
    }
    Toast.makeText(this, result.msg, Toast.LENGTH_LONG).show()
    when (result.status) {
        "1", "3" -> {
            UserSession.navigateToMain(this)
        }
        else -> findViewById<TextView>(R.id.tv_confirm_button).isEnabled = true
    }
}
