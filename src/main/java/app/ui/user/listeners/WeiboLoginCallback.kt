/*
 * Receives the Weibo authorization result on the login screen. On success it shows a toast and
 * logs in with type 3 and the token's uid. An error or a cancellation only shows a toast and
 * leaves the screen as it was.
 */
package app.ui.user.listeners

import android.widget.Toast
import com.tordaro.install.ui.user.LoginActivity
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError

class WeiboLoginCallback(private val activity: LoginActivity) : WbAuthListener {
    override fun onComplete(result: Oauth2AccessToken?) {
        Toast.makeText(activity, "微博授权成功", Toast.LENGTH_SHORT).show()
        activity.login(type = 3, weibo = result!!.uid)
    }

    override fun onError(error: UiError?) {
        Toast.makeText(activity, "微博授权失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(activity, "微博授权取消", Toast.LENGTH_SHORT).show()
    }
}
