package app.ui.user.listeners

import android.app.Activity
import android.widget.TextView
import android.widget.Toast
import app.util.md5
import com.tordaro.install.R
import com.tordaro.install.data.ApiResult
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.user.RegisterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun RegisterActivity.register(password: String, phone: String, verificationCode: String) {
    val start = System.currentTimeMillis()
    val result = coroutineScope {
        async(Dispatchers.IO) {
            val passwordMd5 = password.md5()
            if (passwordMd5.isNullOrEmpty())
                return@async ApiResult<UserInfo>("0", "未知错误")
            val options = HashMap<String, String>().apply {
                put("action", "user_register")
                put("phone", phone)
                put("verificationcode", verificationCode)
                put("password", passwordMd5)
            }
            ApiRequests.postForResult(options, UserInfo::class.java)
        }.await()
    }
    result.result?.lastLogin = start
    Toast.makeText(this, result.msg, Toast.LENGTH_LONG).show()
    if (result.status == "0") {
        findViewById<TextView>(R.id.tv_next_button).isEnabled = true
    } else {
        result.result?.let {
            SessionStore.saveToken(it.token)
            AccountNavigator.saveUser(this, it)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
