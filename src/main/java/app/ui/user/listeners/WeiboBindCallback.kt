/*
 * Receives the Weibo authorization result while an account is being bound. On success it shows a
 * toast and passes the token's uid to bindAccount with type 3. An error or a cancellation only
 * shows a toast.
 */
package app.ui.user.listeners

import android.widget.Toast
import com.tordaro.install.ui.user.UserInfoActivity
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError

class WeiboBindCallback(private val activity: UserInfoActivity) : WbAuthListener {
    override fun onComplete(result: Oauth2AccessToken?) {
        Toast.makeText(activity, "微博授权成功", Toast.LENGTH_SHORT).show()
        activity.bindAccount(
            3, result!!.uid
        )
    }

    override fun onError(error: UiError?) {
        Toast.makeText(activity, "微博授权失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(activity, "微博授权取消", Toast.LENGTH_SHORT).show()
    }
}
