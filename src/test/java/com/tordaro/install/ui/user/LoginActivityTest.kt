/*
 * Exercises the login screen. Password login runs against a user added to the server, going from
 * the empty-input toast through a wrong password to success. The links to register and password
 * recovery are also checked. On success the test expects the activity to finish with RESULT_OK,
 * the session and the sp0 preferences to hold the user, and the stored push token to match the
 * uploader's.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import app.ui.user.listeners.TokenUploader
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : UserTestBase() {

    @Test
    fun passwordLoginSavesUser() {
        server.addUser("bob", "13800000001", "secret1")
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // No fields are typed yet, so the first click should raise the username prompt toast at
        // once, with no waiting.
        click(act, R.id.tv_login_button)
        assertEquals("请输入用户名", toast())
        type(act, R.id.et_username, "13800000001")
        type(act, R.id.et_password, "wrong1")
        click(act, R.id.tv_login_button)
        // The wrong password is rejected through a server round trip, hence the polling instead of
        // a direct assert.
        until { toast() == "用户名或密码错误" }
        until { act.findViewById<android.view.View>(R.id.tv_wx_login).isEnabled }
        type(act, R.id.et_password, "secret1")
        click(act, R.id.tv_login_button)
        until { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("bob", UserSession.currentUser.username)
        assertEquals("bob", act.getSharedPreferences("sp0", 0).getString("username", null))
        // the push token went up with the login token
        until { act.getSharedPreferences("SP_NAME_UM_TOKEN", 0).getString("SP_KEY_UM_TOKEN", null) == TokenUploader.instance.token }
    }

    @Test
    fun linksOpenRegisterAndRecover() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(act, R.id.tv_register)
        // The register intent is kept because the result is later delivered against this same
        // request.
        val register = started()!!
        assertEquals(RegisterActivity::class.java.name, register.component!!.className)
        click(act, R.id.tv_forget_password)
        assertEquals(RecoverPasswordActivity::class.java.name, started()!!.component!!.className)
        // registered (and saved) elsewhere: the login screen closes with OK
        shadowOf(act).receiveResult(register, Activity.RESULT_OK, null)
        assertTrue(act.isFinishing)
    }
}
