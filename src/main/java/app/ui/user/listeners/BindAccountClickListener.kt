/*
 * Handles the confirm button of a dialog that binds or unbinds a third-party account chosen by
 * type. The dialog is always dismissed first. A bound provider goes straight to
 * activity.bindAccount. Otherwise the matching SDK authorization starts, and its callback later
 * completes the binding. The WeChat branch keeps its API object in the shared
 * LoginState.Holder.instance, so the object is reused across taps.
 */
package app.ui.user.listeners

import android.content.DialogInterface
import android.widget.Toast
import app.wxlogin.LoginState
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tordaro.install.ui.user.UserInfoActivity

class BindAccountClickListener(
    private val activity: UserInfoActivity,
    private val loggedIn: Boolean,
    private val type: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (this.loggedIn) {
            // An already bound provider skips the authorization flow and goes straight to
            // bindAccount, which unbinds it.
            activity.bindAccount(this.type, unbind = this.loggedIn)
            return
        }
        // 2: WeChat, 3: Weibo, 4: QQ
        when (this.type) {
            2 -> {
                val state = LoginState.Holder.instance
                val applicationContext = activity.applicationContext
                // The API object is created only on first use and later taps reuse the stored one,
                // so registerApp runs once while that shared state keeps it.
                if (state.api == null) {
                    val api = WXAPIFactory.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID", true)
                    state.api = api
                    api.registerApp("YOUR_WECHAT_APP_ID")
                }
                // Stores the activity's class in the shared state before the authorization request
                // is sent.
                state.targetActivity = activity.javaClass
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = state.authState
                state.api!!.sendReq(req)
            }
            3 -> {
                val instance = activity.weiboLazy.value
                instance.authorize(WeiboBindCallback(activity))
            }
            4 -> {
                val instance = activity.tencentLazy.value
                // A QQ session that is already valid shows an error toast and stops here instead
                // of starting a new login.
                if (instance.isSessionValid) {
                    Toast.makeText(activity, "发生错误", Toast.LENGTH_LONG).show()
                    return
                }
                val tencent = activity.tencentLazy.value
                tencent.login(activity, "all", activity.qqListener)
            }
        }
    }
}
