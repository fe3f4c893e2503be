/*
 * Shared base for the account-screen tests under Robolectric. Before each test it starts a fresh
 * BackendServer and logs the session out. After each test it stops the server and clears the QQ
 * and Weibo test accounts and the stored WeChat user, so that no test sees another's sign-in.
 * until bridges answers from IO threads to the main looper, and loginAs creates a server account
 * and puts its logged-in user into the session. The short helpers wrap view lookup, toasts,
 * started intents and dialog buttons.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ui.user.listeners.UserSession
import app.ui.user.listeners.postForResult
import app.util.Md5
import app.wxlogin.LoginState
import backend.BackendServer
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.tauth.Tencent
import com.tordaro.install.data.UserInfo
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Server stand-in on loopback, a clean session, and small helpers for the account screens. */
@RunWith(RobolectricTestRunner::class)
abstract class UserTestBase {
    lateinit var server: BackendServer
    /**
     * A getter, so each use fetches the current test's application rather than one captured
     * earlier.
     */
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = BackendServer.start()
        // Logging out first makes each test start as a guest, whatever the previous test left
        // behind.
        UserSession.logout(app)
    }

    @After
    fun stopServer() {
        server.stop()
        Tencent.setTestAccount(null, null, null)
        WBAPIFactory.setTestAccount(null)
        LoginState.Holder.instance.userInfo = null
    }

    /** Runs the main looper until cond holds (network answers arrive from IO threads). */
    fun until(cond: () -> Boolean) {
        // With the 8000 ms deadline, a condition that never holds fails with "timed out" instead
        // of hanging the run.
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs queued main-thread tasks, such as callbacks posted from IO threads, then sleeps
            // 10 ms so that those threads can make progress before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Adds the user on the server, logs in over the API with the MD5 of the password, stamps
     * lastLogin with the current time and saves the result as the session user. The phone defaults
     * to null, which gives an account with no bound phone.
     */
    fun loginAs(name: String, phone: String? = null, password: String = "secret1"): UserInfo {
        server.addUser(name, phone, password)
        // result!! fails the test at once if the server refuses the login.
        val user = postForResult(mapOf("action" to "login", "type" to "1", "username" to name, "password" to Md5.md5(password)), UserInfo::class.java).result!!
        user.lastLogin = System.currentTimeMillis()
        UserSession.saveUser(app, user)
        return user
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun type(a: Activity, id: Int, s: String) = a.findViewById<TextView>(id).setText(s)
    /**
     * Reads only the latest toast, so an earlier message is no longer visible once another toast
     * has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    /**
     * Pops the next started intent, so each call consumes one and returns null when none is left.
     */
    fun started(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * The latest dialog must be an AlertDialog; any other type makes the cast throw.
     */
    fun dialogOk() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}
