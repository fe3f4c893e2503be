/*
 * Posts caller-built params off the main thread, toasts the reply, and on status "1" stores the
 * new value into the saved user by type, then refreshes the screen. Both "1" and "0" re-enable the
 * rl_qq, rl_wx and rl_wb rows; "3" logs out.
 */
package app.ui.user.listeners

import android.widget.RelativeLayout
import android.widget.Toast
import com.tordaro.install.R
import com.tordaro.install.ui.user.UserInfoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class UserInfoUpdate(
    private val activity: UserInfoActivity,
    private val params: HashMap<String, String>,
    private val type: Int,
    private val value: String?
) {
    suspend fun update() {
        val result = coroutineScope {
            async(Dispatchers.IO) {
                postForResult(params, Any::class.java)
            }.await()
        }
        
        Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
        
        // Statuses other than "1", "3" and "0" leave the rows' enabled state as it was.
        when (result.status) {
            "1" -> {
                // 手动拷贝并更新字段
                val updatedUser = when (type) {
                    2 -> UserSession.currentUser.copy(wechat = value)
                    3 -> UserSession.currentUser.copy(weibo = value)
                    4 -> UserSession.currentUser.copy(qq = value)
                    else -> UserSession.currentUser.copy()
                }
                UserSession.saveUser(activity, updatedUser)
                activity.refreshUserInfo()
                activity.findViewById<RelativeLayout>(R.id.rl_qq).isEnabled = true
                activity.findViewById<RelativeLayout>(R.id.rl_wx).isEnabled = true
                activity.findViewById<RelativeLayout>(R.id.rl_wb).isEnabled = true
            }
            "3" -> UserSession.logout(activity)
            "0" -> {
                activity.findViewById<RelativeLayout>(R.id.rl_qq).isEnabled = true
                activity.findViewById<RelativeLayout>(R.id.rl_wx).isEnabled = true
                activity.findViewById<RelativeLayout>(R.id.rl_wb).isEnabled = true
            }
        }
    }
}
