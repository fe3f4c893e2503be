/*
 * Holds the signed-in user in memory and mirrors it to the private "sp0" preferences file.
 * saveUser writes the profile and replaces currentUser. logout wipes the file and resets
 * currentUser to EMPTY_USER. The login helpers use isGuest and isLoginExpired to decide between
 * letting the caller proceed and opening LoginActivity with request code 33333.
 */
package app.ui.user.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tordaro.install.R
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.MainActivity
import com.tordaro.install.ui.user.LoginActivity

object UserSession {

    /**
     * Marks the state with no user. isGuest compares currentUser to it with ==, so the result
     * follows UserInfo's equals.
     */
    val EMPTY_USER: UserInfo = UserInfo("", "", "", "", "", "", "")

    /**
     * This is 30 days in milliseconds: 30 × 1000 × 60 × 60 × 24 = 2,592,000,000.
     */
    private const val LOGIN_OVER_TIME = 30L * 1000L * 60L * 60L * 24L//30天

    @JvmField
    var currentUser = EMPTY_USER

    @JvmStatic
    fun loginActivityIfNeeded(activity: Activity): Boolean =
        if (!isGuest() && !isLoginExpired()) true else {
            logout(activity)
            activity.startActivityForResult(
                Intent(activity, LoginActivity::class.java),
                33333
            )
            activity.overridePendingTransition(R.anim.down_in, R.anim.down_out);
            false
        }

    @JvmStatic
    fun loginFragmentIfNeeded(fragment: Fragment): Boolean =
        if (!isGuest() && !isLoginExpired()) true else {
            // With no attached context nothing is cleared or launched, yet false is still
            // returned. Launching through the fragment sends the result to the fragment's own
            // onActivityResult.
            fragment.context?.let {
                logout(it)
                fragment.startActivityForResult(
                    Intent(it, LoginActivity::class.java),
                    33333
                )
                if (it is Activity) {
                    it.overridePendingTransition(R.anim.down_in, R.anim.down_out);
                }
            }
            false
        }

    @JvmStatic
    fun navigateToMain(activity: Activity) {
        logout(activity)
        if (activity is MainActivity) {
            activity.selectTab(2)
        } else {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    fun logout(context: Context) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
        currentUser = EMPTY_USER
    }

    @JvmStatic
    fun isGuest(): Boolean = currentUser == EMPTY_USER

    /**
     * Example: with lastLogin 1,000 and now 2,592,001,001, the gap is 2,592,000,001 ms, just over
     * the limit, so the login counts as expired.
     */
    @JvmStatic
    fun isLoginExpired(): Boolean =
        System.currentTimeMillis() - currentUser.lastLogin > LOGIN_OVER_TIME

    fun saveUser(context: Context, data: UserInfo) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE)
            .edit()
            .putString("username", data.username)
            .putString("phone", data.phone)
            .putString("loadtime", data.loadtime)
            .putString("ip", data.ip)
            .putString("city", data.city)
            .putString("nickname", data.nickname)
            .putString("token", data.token)
            .putString("qq", data.qq)
            .putString("wechat", data.wechat)
            .putString("weibo", data.weibo)
            .putLong("lastLogin", data.lastLogin)
            .apply()
        // apply finishes the disk write in the background, while currentUser is replaced at once,
        // so in-memory checks see the new user right away.
        currentUser = data
    }
}
