/*
 * Login screen offering password login plus QQ, Weibo and WeChat sign-in, each of which ends in
 * login(). login() builds the request map, disables every login control and hands the map to
 * LoginCoroutine in the activity's scope. QQ results return through onActivityResult into
 * qqListener, Weibo results through its API's authorizeCallback, and WeChat results through
 * onNewIntent reading LoginState. A finished registration closes this screen with RESULT_OK.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.user.listeners.FunctionClickListener
import app.ui.user.listeners.LoginCoroutine
import app.util.Md5
import app.wxlogin.LoginState
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.tordaro.install.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.LoginButtonHandler
import unnamed.LoginClickListener

/**
 * 登录页面: password, QQ (type 4), WeChat (type 2) and Weibo (type 3) login.
 */
class LoginActivity : ScopedActivity() {

    /**
     * Kept as the Lazy object itself, so Java callers read getValue(); the SDK instance is built
     * on first use, once applicationContext exists.
     */
    @JvmField
    val tencentApi = lazy { Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.tordaro.install.fileProvider") }

    /**
     * registerApp runs once, on the first value access, which may be the request-code 32973 branch
     * in onActivityResult.
     */
    @JvmField
    val weiboApi = lazy<IWBAPI> {
        val api = WBAPIFactory.createWBAPI(this)
        api.registerApp(applicationContext, AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""))
        api
    }

    @JvmField
    val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // A response that is not a JSONObject, or has no non-empty openid, counts as a
            // failure.
            val openId = (response as? JSONObject)?.optString("openid")
            if (openId.isNullOrEmpty()) {
                Toast.makeText(this@LoginActivity, "QQ授权失败", Toast.LENGTH_LONG).show()
                return
            }
            Toast.makeText(this@LoginActivity, "QQ授权成功", Toast.LENGTH_SHORT).show()
            login(unique = openId, type = 4)
        }

        override fun onError(error: UiError?) {
            Toast.makeText(this@LoginActivity, "QQ授权失败", Toast.LENGTH_LONG).show()
        }

        override fun onCancel() {
            Toast.makeText(this@LoginActivity, "取消登录", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every login button and icon; login() disables them all so that a second request cannot start
     * while one is running.
     */
    private val loginViews = intArrayOf(R.id.tv_login_button, R.id.tv_qq_login, R.id.iv_qq_login, R.id.tv_wx_login,
        R.id.iv_wx_login, R.id.tv_wb_login, R.id.iv_wb_login)

    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * type 1: username + password; 2: WeChat unionid and 4: QQ openid in unique; 3: Weibo uid in weibo.
     */
    fun login(unique: String? = null, username: String? = null, password: String? = null, type: Int, weibo: String? = null) {
        // Only type 1 checks its inputs here; the other types go straight to the request.
        if (type == 1 && username.isNullOrEmpty()) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show()
            return
        }
        if (type == 1 && password.isNullOrEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show()
            return
        }
        val params = HashMap<String, String>()
        params["action"] = "login"
        params["type"] = type.toString()
        username?.let { params["username"] = it }
        // The password goes into the request as Md5.md5 of the typed text, and !! throws if that
        // returns null.
        password?.let { params["password"] = Md5.md5(it)!! }
        // Only non-null values become parameters, so each type sends just its own fields: type 4
        // sends action, type and unique.
        unique?.let { params["unique"] = it }
        weibo?.let { params["weibo"] = it }
        for (id in loginViews) findViewById<View>(id).isEnabled = false
        launch { LoginCoroutine(this@LoginActivity, params).invoke(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The index picks which action the shared listener performs for each control.
        findViewById<View>(R.id.iv_close).setOnClickListener(LoginClickListener(0, this))
        findViewById<View>(R.id.tv_register).setOnClickListener(LoginClickListener(1, this))
        findViewById<View>(R.id.tv_forget_password).setOnClickListener(LoginClickListener(2, this))
        findViewById<View>(R.id.tv_login_button).setOnClickListener(LoginClickListener(3, this))
        // Index i is 0 for the QQ pair, 1 for Weibo and 2 for WeChat, and the text and icon of a
        // pair share one handler index.
        for ((i, ids) in listOf(intArrayOf(R.id.tv_qq_login, R.id.iv_qq_login), intArrayOf(R.id.tv_wb_login, R.id.iv_wb_login),
                intArrayOf(R.id.tv_wx_login, R.id.iv_wx_login)).withIndex()) {
            for (id in ids) findViewById<View>(id).setOnClickListener(FunctionClickListener(LoginButtonHandler(i, this)))
        }
    }

    /**
     * WXEntryActivity hands the WeChat user info over through LoginState and brings this screen back.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val state = LoginState.Holder.instance
        val userInfo = state.userInfo
        // Cleared before use so that the same WeChat result cannot start a second login on a later
        // new intent.
        state.userInfo = null
        if (userInfo != null) {
            login(unique = userInfo.unionid, type = 2)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 32973 goes to the Weibo API; every other code is offered to the QQ SDK with qqListener.
        when (requestCode) {
            // RegisterActivity has already saved the new user.
            20000 -> if (resultCode == Activity.RESULT_OK) {
                // Passes RESULT_OK on to whichever screen opened login.
                setResult(Activity.RESULT_OK)
                finish()
            }
            32973 -> weiboApi.value.authorizeCallback(requestCode, resultCode, data)
            else -> Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
        }
    }
}
