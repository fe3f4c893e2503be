/*
 * Drives the detail page's comment features through Robolectric against a BackendServer that is
 * started before each test and stopped after it. Each test seeds comments or replies straight
 * through CommentRepository, using a token from the shared login helper. It then opens the screen
 * under test and polls with waitFor until the asynchronous loads have settled before asserting.
 * commentsTab switches the pager to its second page and waits for that fragment to finish loading.
 * Reply popups are reached through the application shadow's latest popup window.
 */
package com.tordaro.install.ui.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import app.home.CommentFragment
import app.home.CommentRefreshListener
import app.home.CommentRepository
import backend.BackendServer
import cn.droidlover.xrecyclerview.XRecyclerView
import com.tordaro.install.R
import com.tordaro.install.ui.home.DetailPageActivityTest.Companion.login
import com.tordaro.install.ui.home.DetailPageActivityTest.Companion.open
import com.tordaro.install.ui.home.DetailPageActivityTest.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Comments tab, posting and the comment detail screen (issue 8 jobs 4-6) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The cast assumes fragmentList keeps the comment fragment at index 1, the same index the
     * pager is moved to. waitFor then polls its loaded flag, so the returned list has finished its
     * first load before any test looks into it.
     */
    private fun commentsTab(activity: DetailPageActivity): XRecyclerView {
        activity.findViewById<ViewPager>(R.id.vp_detail).currentItem = 1
        val fragment = activity.fragmentList[1] as CommentFragment
        waitFor { fragment.loaded }
        return fragment.requireView().findViewById(R.id.xrv_comment)
    }

    /**
     * Reply dialogs are opened by a row click or the reply icon, so the tests look up their fields
     * and send button through this content view.
     */
    private fun latestPopup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    @Test
    fun commentsPageByTenLikeAndReply() {
        val token = login(server, "commenter")
        // Twelve top-level comments (parent "0") span two pages of ten. The first load shows 10,
        // loading page 2 adds the remaining 2 for 12, and a refresh drops back to the first page's
        // 10.
        for (i in 1..12) CommentRepository.postComment(token, "101", "0", "评论$i", null)
        val xrv = commentsTab(open(server.origin(), "101"))
        val adapter = xrv.adapter!!
        waitFor { adapter.dataCount == 10 }
        xrv.onRefreshAndLoadMoreListener.onLoadMore(2)
        waitFor { adapter.dataCount == 12 }
        xrv.refreshData()
        waitFor { adapter.dataCount == 10 }

        // Measuring and laying out inside a 1000 by 3000 box gives the list real bounds; without
        // them findViewHolderForAdapterPosition has no bound holder to return.
        xrv.measure(0, 0)
        xrv.layout(0, 0, 1000, 3000)
        val row = xrv.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.iv_like).performClick()
        // The like is checked by refetching page 1 with the liker's token, because isLiked is read
        // per user.
        waitFor { CommentRepository.fetchComments("101", 1, token)!![0].isLiked }

        row.performClick()
        val popup = latestPopup()
        // Sending with an empty box must only raise the "请输入回复内容" toast. The second send, after
        // text is entered, is expected to post one reply, seen as replyCount 1 on the first
        // comment.
        popup.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast())
        popup.findViewById<EditText>(R.id.et_reply).setText("同意")
        popup.findViewById<View>(R.id.tv_send).performClick()
        waitFor { CommentRepository.fetchComments("101", 1, null)!![0].replyCount == 1 }
    }

    @Test
    fun postCommentRefusesBlankAndTheNewCommentShows() {
        login(server, "poster")
        val activity = open(server.origin(), "101")
        val xrv = commentsTab(activity)
        // The comment icon must start PostCommentActivity for result with request code 11001. The
        // test builds that activity itself from the captured intent.
        activity.findViewById<View>(R.id.iv_comment).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(11001, started.requestCode)

        val post = Robolectric.buildActivity(PostCommentActivity::class.java, started.intent).setup().get()
        // A blank send must only raise the toast. A send with text finishes the screen with
        // RESULT_OK.
        post.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        post.findViewById<EditText>(R.id.et_content).setText("很好玩")
        post.findViewById<View>(R.id.tv_send).performClick()
        waitFor { post.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)

        // Feeding RESULT_OK back to the detail page reloads the list. A count of exactly 1 relies
        // on this test's server holding no other comment on game 101.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitFor { xrv.adapter!!.dataCount == 1 }
        xrv.measure(0, 0)
        xrv.layout(0, 0, 1000, 3000)
        assertEquals("很好玩", xrv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun commentDetailPagesRepliesAndSeeMoreGoesOnAfterARefresh() {
        val token = login(server, "replier")
        CommentRepository.postComment(token, "101", "0", "主评论", null)
        val commentId = CommentRepository.fetchComments("101", 1, token)!![0].commentId
        // Each of the 12 replies uses the main comment's id as parent and an empty reply target.
        // CommentDetailActivity reads its comment from the static COMMENT_DATA, so that field is
        // set before the activity is built.
        for (i in 1..12) CommentRepository.postComment(token, "101", commentId, "回复$i", "")
        CommentDetailActivity.COMMENT_DATA = CommentRepository.fetchComments("101", 1, token)!![0]

        val activity = Robolectric.buildActivity(CommentDetailActivity::class.java).setup().get()
        val replies = activity.findViewById<LinearLayout>(R.id.ll_reply_preview)
        // The counts imply two child views per reply, with the text at even indices. The first
        // page of 10 replies gives 20 children, and see-more adds the last 2 for 24, so reply 12
        // sits at index 22.
        waitFor { replies.childCount == 20 }
        activity.findViewById<View>(R.id.tv_see_more).performClick()
        waitFor { replies.childCount == 24 }
        // After a refresh the preview falls back to the first page, and see-more must load page 2
        // again to reach 24.
        CommentRefreshListener(activity).onRefresh()
        waitFor { replies.childCount == 20 }
        activity.findViewById<View>(R.id.tv_see_more).performClick()
        waitFor { replies.childCount == 24 }
        assertEquals("replier  回复12", (replies.getChildAt(22) as TextView).text.toString())

        activity.findViewById<View>(R.id.iv_like).performClick()
        waitFor { activity.findViewById<TextView>(R.id.tv_like_count).text.toString() == "1" }

        activity.findViewById<View>(R.id.iv_reply).performClick()
        latestPopup().findViewById<EditText>(R.id.et_reply).setText("谢谢")
        latestPopup().findViewById<View>(R.id.tv_send).performClick()
        // The activity sets RESULT_OK once the reply from the popup is posted. With the 12 seeded
        // replies, that brings the count to 13.
        waitFor { shadowOf(activity).resultCode == Activity.RESULT_OK }
        assertEquals(13, CommentRepository.fetchComments("101", 1, token)!![0].replyCount)
    }
}
