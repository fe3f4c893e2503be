/*
 * Tests the user-info screen and the screens it opens. edit clicks a row and checks which activity
 * was started. It builds that activity from the intent, lets the test fill it in, waits for it to
 * finish with RESULT_OK and feeds the result back to the info screen, whose labels are then
 * checked. The tests cover binding a phone before changing a password, format rules for username
 * and nickname, logging out, and cancelling an account.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class UserInfoActivityTest : UserTestBase() {
    private fun info() = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()

    /** Opens the row's screen, runs edit on it until it finishes with OK, and hands the result back. */
    private fun <T : Activity> edit(info: UserInfoActivity, row: Int, cls: Class<T>, edit: (T) -> Unit) {
        click(info, row)
        val intent = started()!!
        // Fails fast if the row opened a different screen than the caller named.
        assertEquals(cls.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        edit(screen)
        // The edit lambda may leave a request running, so finishing is polled rather than
        // asserted.
        until { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Robolectric does not route a finished activity's result to its caller, so the OK result
        // is delivered to the info screen by hand.
        shadowOf(info).receiveResult(intent, Activity.RESULT_OK, null)
    }

    @Test
    fun bindPhoneThenChangePassword() {
        loginAs("dave")
        val info = info()
        // A fresh password account has no phone, so the label reads unbound and the password
        // change is refused with a prompt to bind one.
        assertEquals("未绑定", text(info, R.id.tv_phone))
        click(info, R.id.rl_change_password)
        assertEquals("请绑定手机号", toast())
        edit(info, R.id.rl_phone, BindingPhoneActivity::class.java) {
            type(it, R.id.et_phone, "13800000004")
            click(it, R.id.tv_get_verification_code)
            // The test waits for phone to be set before reading the code the server recorded for
            // this number.
            until { it.phone != null }
            type(it, R.id.et_verification_code, server.lastSmsCode("13800000004"))
            type(it, R.id.et_new_password, "bindpw1")
            click(it, R.id.tv_confirm_button)
        }
        // The bound number is shown masked: 13800000004 keeps its first three and last four
        // digits, giving 138****0004.
        assertEquals("138****0004", text(info, R.id.tv_phone))
        edit(info, R.id.rl_change_password, ChangePasswordActivity::class.java) {
            // The old password is the one set while binding the phone, not the account's original
            // one.
            type(it, R.id.et_old_password, "bindpw1")
            type(it, R.id.et_new_password, "newpw12")
            click(it, R.id.tv_confirm_button)
        }
        // The success toast is read after edit returns, so it was raised by the password screen
        // before that screen finished.
        assertEquals("密码修改成功", toast())
    }

    @Test
    fun usernameAndNicknameRefuseIllegalCharacters() {
        loginAs("erin")
        val info = info()
        edit(info, R.id.rl_username, ChangeUsernameActivity::class.java) {
            // The underscore breaks the letters-and-digits rule; the refusal is read at once, and
            // the screen stays open for the second try.
            type(it, R.id.et_change_username, "erin_2")
            click(it, R.id.tv_confirm_button)
            assertEquals("用户名只允许大小写字母和数字", toast())
            type(it, R.id.et_change_username, "erin2")
            click(it, R.id.tv_confirm_button)
        }
        assertEquals("erin2", text(info, R.id.tv_username))
        edit(info, R.id.rl_nickname, ChangeNicknameActivity::class.java) {
            // The exclamation mark breaks the nickname rule of Chinese, English letters and
            // digits.
            type(it, R.id.et_change_username, "小艾!")
            click(it, R.id.tv_confirm_button)
            assertEquals("昵称只允许中英文和数字", toast())
            type(it, R.id.et_change_username, "小艾2")
            click(it, R.id.tv_confirm_button)
        }
        assertEquals("小艾2", text(info, R.id.tv_nickname))
        // A username change is also written to the username key in the sp0 preferences, the same
        // key the login test checks.
        assertEquals("erin2", app.getSharedPreferences("sp0", 0).getString("username", null))
    }

    @Test
    fun logoutAndCancelAccount() {
        loginAs("fred")
        var info = info()
        click(info, R.id.tv_logout)
        // Logout acts within the click: there is no dialog, and the screen is already finishing.
        assertTrue(info.isFinishing && UserSession.isGuest())
        loginAs("gina")
        info = info()
        click(info, R.id.tv_cancel_user)
        // Cancelling asks for confirmation first; the session only turns guest after the request's
        // answer, hence the wait.
        dialogOk()
        until { UserSession.isGuest() }
        assertEquals("账号已注销", toast())
        // After cancellation the server's login lookup for the account gives null.
        assertNull(server.login("gina"))
    }
}
