/*
 * Walks password recovery end to end. The test requests an SMS code for a server user and types in
 * the code the server recorded. It then builds the second step from the intent the first screen
 * started and sets a new password. Finally it logs in over the API with the MD5 of that password
 * to prove the change took.
 */
package com.tordaro.install.ui.user

import app.ui.user.listeners.postForResult
import app.util.Md5
import com.tordaro.install.R
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class RecoverPasswordActivityTest : UserTestBase() {

    @Test
    fun codeVerifiedThenNewPasswordWorks() {
        server.addUser("carol", "13700000003", "oldpass")
        val act = Robolectric.buildActivity(RecoverPasswordActivity::class.java).setup().get()
        type(act, R.id.et_phone, "13700000003")
        click(act, R.id.tv_get_verification_code)
        // The test treats a non-null pendingPhone as the code having been sent, so the server has
        // a code to read back.
        until { act.pendingPhone != null }
        type(act, R.id.et_verification_code, server.lastSmsCode("13700000003"))
        click(act, R.id.tv_next_button)
        until { act.isFinishing }
        val next = started()!!
        assertEquals(RecoverPasswordStep2Activity::class.java.name, next.component!!.className)

        // Step two is built from the started intent so that it receives whatever the first step
        // put into it.
        val step2 = Robolectric.buildActivity(RecoverPasswordStep2Activity::class.java, next).setup().get()
        type(step2, R.id.et_new_password, "12345")
        click(step2, R.id.tv_confirm_button)
        // Five characters fail the six-character minimum; the toast is read at once, so this check
        // runs before any request.
        assertEquals("新密码长度至少为6位", toast())
        type(step2, R.id.et_new_password, "newpass1")
        click(step2, R.id.tv_confirm_button)
        until { step2.isFinishing }
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)
        val login = mapOf("action" to "login", "type" to "1", "username" to "carol", "password" to Md5.md5("newpass1"))
        // A status of "1" is what the test accepts as a successful login with the new password.
        assertEquals("1", postForResult(login, UserInfo::class.java).status)
    }
}
