/*
 * Submits a phone binding with the verification code and an MD5-hashed password, then acts on the
 * server status. BindPhoneSubmit is a suspend function object over a CoroutineScope, so it can be
 * handed to launch as its block. The POST runs on Dispatchers.IO and the UI work follows on the
 * caller's dispatcher.
 */
package app.ui.user.listeners

import android.widget.TextView
import android.widget.Toast
import app.util.Md5.md5
import com.tordaro.install.R
import com.tordaro.install.data.ApiResult
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.user.BindingPhoneActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class BindPhoneSubmit(private val activity: BindingPhoneActivity, private val phone: String, private val verificationCode: String, private val password: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { with(scope) {
    val result = async(Dispatchers.IO) {
        val params: MutableMap<String, String?> = HashMap()
        params["action"] = "binding"
        params["token"] = UserSession.currentUser.token
        params["phone"] = phone
        params["verificationcode"] = verificationCode
        params["type"] = "1"
        val md5Password = md5(password)
        // If hashing yields nothing, no request is sent, and the local failure result goes through
        // the same toast and else branch.
        if (md5Password.isNullOrEmpty()) {
            return@async ApiResult<UserInfo>("0", "未知错误")
        }
        params["password"] = md5Password
        postForResult(params, UserInfo::class.java)
    }.await()

    Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()

    when(result.status){
        "1" -> {
            // Status 1 saves a copy of the session user with the new phone, returns RESULT_OK and
            // closes the screen; status 3 leaves for the main screen instead.
            val userInfo = UserSession.currentUser.copy(phone = phone)
            UserSession.saveUser(activity, userInfo)
            activity.setResult(android.app.Activity.RESULT_OK)
            activity.finish()
        }
        "3" ->{
            UserSession.navigateToMain(activity)
        }

        else -> {
            val btnBind: TextView = activity.findViewById(R.id.tv_confirm_button)
            btnBind.isEnabled = true
        }
    }
}
    }
}
