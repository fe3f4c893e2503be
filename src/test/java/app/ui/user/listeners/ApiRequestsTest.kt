/*
 * Runs the account API end to end against a BackendServer that each test starts and stops. It
 * requests a registration code, registers with a bad code and then with the issued one, and logs
 * in with a wrong and then a right password. It then uploads a device token using the login token.
 * Replies report status "1" on success and "0" on rejection.
 */
package app.ui.user.listeners

import app.util.Md5
import backend.BackendServer
import com.tordaro.install.data.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun registerThenLoginWithWrongAndRightPassword() {
        val phone = "13900000002"
        assertEquals("1", postForResult(mapOf("action" to "register_sendcode", "phone" to phone), Any::class.java).status)
        val register = mapOf("action" to "user_register", "phone" to phone, "password" to Md5.md5("pass123"))
        assertEquals("0", postForResult(register + ("verificationcode" to "000000x"), UserInfo::class.java).status)
        // register + pair yields a new map and leaves the base fields free for reuse; lastSmsCode
        // returns the code the server issued for this phone.
        val user = postForResult(register + ("verificationcode" to server.lastSmsCode(phone)), UserInfo::class.java)
        assertEquals("1", user.status)
        assertEquals(phone, user.result!!.phone)

        val login = mapOf("action" to "login", "type" to "1", "username" to phone)
        val wrong = postForResult(login + ("password" to Md5.md5("nope")), UserInfo::class.java)
        assertEquals("0", wrong.status)
        assertNull(wrong.result)
        val right = postForResult(login + ("password" to Md5.md5("pass123")), UserInfo::class.java)
        assertEquals("1", right.status)
        assertEquals(user.result!!.username, right.result!!.username)
        assertEquals("1", postTokens(right.result!!.token, "device").status)

        // Once the server is down, the call is expected to report status "0" instead of throwing.
        server.stop()
        assertEquals("0", postForResult(login, UserInfo::class.java).status)
    }
}
