/*
 * Hosts UserFragment alone in a bare FragmentActivity and checks which screen each row opens,
 * first for a guest and then for a signed-in user. It also checks that a login older than 30 days
 * is dropped when the fragment loads.
 */
package app.ui.user.listeners

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.tordaro.install.R
import com.tordaro.install.ui.install.DownloadTasksActivity
import com.tordaro.install.ui.user.AboutActivity
import com.tordaro.install.ui.user.LoginActivity
import com.tordaro.install.ui.user.MyCollectionActivity
import com.tordaro.install.ui.user.MySubscribeActivity
import com.tordaro.install.ui.user.PrivacyPolicyActivity
import com.tordaro.install.ui.user.UserInfoActivity
import com.tordaro.install.ui.user.UserTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class UserFragmentTest : UserTestBase() {
    private fun open(): FragmentActivity {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its views are in the content root by the
        // time open returns.
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, UserFragment()).commitNow()
        return act
    }

    /**
     * Clicks the view with the given id and returns the class name of the activity start that
     * follows; the !! fails the test if the click started nothing.
     */
    private fun row(act: FragmentActivity, id: Int) = click(act, id).let { started()!!.component?.className }

    @Test
    fun guestSeesLoginPromptAndRowsAskForLogin() {
        val act = open()
        assertEquals("点击登录", text(act, R.id.tv_username))
        assertEquals(LoginActivity::class.java.name, row(act, R.id.rl_user))
        assertEquals(LoginActivity::class.java.name, row(act, R.id.ll_my_collection))
        assertEquals(LoginActivity::class.java.name, row(act, R.id.ll_my_subscribe))
        assertEquals(PrivacyPolicyActivity::class.java.name, row(act, R.id.ll_privacy_policy))
        assertEquals(DownloadTasksActivity::class.java.name, row(act, R.id.ll_download_manage))
        assertEquals(AboutActivity::class.java.name, row(act, R.id.ll_about))
        // Feedback opens an ACTION_VIEW intent rather than an app screen, so only the action is
        // checked.
        click(act, R.id.ll_feedback)
        assertEquals(Intent.ACTION_VIEW, started()!!.action)
    }

    @Test
    fun userSeesNicknameAndOpensOwnScreens() {
        loginAs("alice")
        val act = open()
        assertEquals("alice", text(act, R.id.tv_username))
        assertEquals(UserInfoActivity::class.java.name, row(act, R.id.rl_user))
        assertEquals(MyCollectionActivity::class.java.name, row(act, R.id.ll_my_collection))
        assertEquals(MySubscribeActivity::class.java.name, row(act, R.id.ll_my_subscribe))
    }

    @Test
    fun sessionExpiresAfter30Days() {
        // 31L makes the product a Long: 31 × 24 × 3600 × 1000 = 2,678,400,000 ms, past the Int
        // limit, which dates the login 31 days back.
        loginAs("old").lastLogin = System.currentTimeMillis() - 31L * 24 * 3600 * 1000
        val act = open()
        assertEquals("点击登录", text(act, R.id.tv_username))
        assertEquals(true, UserSession.isGuest())
        assertEquals(null, act.getSharedPreferences("sp0", 0).getString("token", null))
    }
}
