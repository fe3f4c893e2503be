/*
 * Tests third-party sign-in and account binding for QQ, Weibo and WeChat. For QQ and Weibo the SDK
 * classes take a test account, set before the click, which the login screen or the user-info
 * screen then receives. toggle confirms a bind dialog and waits for the row label. WeChat is
 * driven by wechatAnswers instead: it sends a response through the SDK's message channel, runs it
 * through WXEntryActivity and hands the resulting intent to the waiting screen with newIntent.
 */
package com.tordaro.install.ui.user

import android.content.Intent
import android.os.Bundle
import app.ui.user.listeners.UserSession
import app.wxlogin.LoginState
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.tordaro.install.R
import com.tordaro.install.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SignInTest : UserTestBase() {
    /**
     * Returns the controller, not the activity, so that the WeChat test can later deliver a new
     * intent to the same screen.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup()

    /** Confirms the row's bind/unbind dialog and waits for the row to show the new state. */
    private fun toggle(info: UserInfoActivity, row: Int, label: Int, expect: String) {
        click(info, row)
        dialogOk()
        until { text(info, label) == expect }
    }

    @Test
    fun qqLoginBindAndUnbind() {
        val act = login().get()
        // With no test account set, the QQ click ends as a cancelled login and the user stays a
        // guest.
        click(act, R.id.tv_qq_login)
        assertEquals("取消登录", toast())
        assertTrue(UserSession.isGuest())
        // The open id given here is what the session's qq field should hold after the login below.
        Tencent.setTestAccount("qq-open-1", "at", "7776000")
        click(act, R.id.iv_qq_login)
        until { act.isFinishing }
        assertEquals("qq-open-1", UserSession.currentUser.qq)

        // Binding is tested on a fresh password account created through loginAs.
        loginAs("hank")
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // A second open id tells the bound account apart from the one that logged in above.
        Tencent.setTestAccount("qq-open-2", "at", "7776000")
        toggle(info, R.id.rl_qq, R.id.tv_qq, "已绑定")
        assertEquals("qq-open-2", UserSession.currentUser.qq)
        // The same row and dialog unbind, turning the label back.
        toggle(info, R.id.rl_qq, R.id.tv_qq, "未绑定")
    }

    @Test
    fun weiboLoginAndBind() {
        WBAPIFactory.setTestAccount("wb-uid-1")
        val act = login().get()
        // A single click completes Weibo login with the uid preset above.
        click(act, R.id.tv_wb_login)
        until { act.isFinishing }
        assertEquals("wb-uid-1", UserSession.currentUser.weibo)

        loginAs("ivy")
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        WBAPIFactory.setTestAccount("wb-uid-2")
        toggle(info, R.id.rl_wb, R.id.tv_wb, "已绑定")
        assertEquals("wb-uid-2", UserSession.currentUser.weibo)
    }

    /** What the WeChat app sends back (the auth code with our state), run through WXEntryActivity; returns its hand-back. */
    private fun wechatAnswers(code: String): Intent {
        // The response echoes LoginState's current authState together with the given auth code.
        val resp = SendAuth.Resp().also { it.code = code; it.state = LoginState.Holder.instance.authState }
        // toBundle fills in the SendAuth fields, and the token key is added next to them.
        val bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // The send is expected to start an activity whose intent started() returns next and which
        // is used to build WXEntryActivity.
        MMessageActV2.send(app, MMessageActV2.Args().also { it.targetPkgName = app.packageName; it.content = "weixin://sendresp"; it.bundle = bundle })
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, started()).setup().get()
        until { entry.isFinishing }
        // The intent that WXEntryActivity started before finishing is the hand-back for the
        // waiting screen.
        return started()!!
    }

    @Test
    fun wechatLoginAndBindThroughEntryActivity() {
        val controller = login()
        click(controller.get(), R.id.tv_wx_login)
        // The WeChat click records LoginActivity as the screen the answer is to return to.
        assertEquals(LoginActivity::class.java, LoginState.Holder.instance.targetActivity)
        controller.newIntent(wechatAnswers("c1"))
        until { controller.get().isFinishing }
        // The expected union ids follow the auth code: c1 gives wx_union_c1 here, and c2 gives
        // wx_union_c2 below.
        assertEquals("wx_union_c1", UserSession.currentUser.wechat)

        loginAs("jill")
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        click(info.get(), R.id.rl_wx)
        dialogOk()
        // After the dialog is confirmed, the answer reaches the info screen as a new intent, as it
        // did the login screen.
        info.newIntent(wechatAnswers("c2"))
        until { text(info.get(), R.id.tv_wx) == "已绑定" }
        assertEquals("wx_union_c2", UserSession.currentUser.wechat)
    }
}
