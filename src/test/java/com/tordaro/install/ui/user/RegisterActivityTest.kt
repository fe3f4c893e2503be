/*
 * Covers registration by phone. The next button first demands a code. The code request then starts
 * a 60-second countdown that disables the code button. A short password and a wrong code are
 * refused, and the code the server recorded finally registers the user, who is left in the
 * session, and the screen finishes with RESULT_OK.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import android.view.View
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegisterActivityTest : UserTestBase() {

    @Test
    fun codeCountdownThenRegister() {
        val act = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(act, R.id.et_phone, "13900000009")
        click(act, R.id.tv_next_button)
        assertEquals("请先获取验证码", toast())
        click(act, R.id.tv_get_verification_code)
        // mVerificationCodePhone being set marks the code request as answered; the countdown label
        // and the button state are read right after.
        until { act.mVerificationCodePhone != null }
        assertEquals("重新发送", text(act, R.id.tv_get_verification_code))
        assertEquals("60s", text(act, R.id.tv_resend_code_countdown))
        assertFalse(act.findViewById<View>(R.id.tv_get_verification_code).isEnabled)
        type(act, R.id.et_password, "12345")
        click(act, R.id.tv_next_button)
        assertEquals("密码长度需要在6-20位之间", toast())
        type(act, R.id.et_password, "pass123")
        // A code of all zeros is expected to differ from the one the server sent, so this attempt
        // should fail.
        type(act, R.id.et_verification_code, "000000")
        click(act, R.id.tv_next_button)
        until { toast() == "验证码错误" && act.findViewById<View>(R.id.tv_next_button).isEnabled }
        type(act, R.id.et_verification_code, server.lastSmsCode("13900000009"))
        click(act, R.id.tv_next_button)
        until { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("13900000009", UserSession.currentUser.phone)
    }
}
