package app.ui.user.listeners

import android.widget.Toast
import com.tordaro.install.ui.user.UserInfoActivity
import e.g.a.a.d.b
import e.g.a.a.d.c
import e.g.a.a.g.a

/**
 * Weibo result for the user info screen; on success it records the binding for type 3.
 */
class WeiboBindCallback(private val activity: UserInfoActivity) : c {
    override fun a(result: b?) {
        Toast.makeText(activity, "微博授权成功", Toast.LENGTH_SHORT).show()
        // The !! throws if a success callback ever arrives with a null result.
        UserInfoActivity.updateBinding(
            activity, 3, result!!.a
        )
    }

    override fun b(error: a?) {
        Toast.makeText(activity, "微博授权失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(activity, "微博授权取消", Toast.LENGTH_SHORT).show()
    }
}
