/*
 * Exercises CommentRepository against the local BackendServer, which is started before each test
 * and stopped after it. The status strings checked are "1" on success, "2" on a repeated like or
 * collect, "3" for an unknown token, and "0" once the server is down. The first test posts,
 * replies, likes and pages comments; the second toggles collect and subscribe.
 */
package app.home

import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentRepositoryTest {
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
    fun postedCommentIsListedWithRepliesLikesAndPages() {
        // addUser returns the token that the later calls send for this user.
        val token = server.addUser("tester", "13800000001", "secret")
        assertEquals("3", CommentRepository.postComment("bad", "101", "0", "好玩", null).status)
        assertEquals("1", CommentRepository.postComment(token, "101", "0", "好玩", null).status)

        var comment = CommentRepository.fetchComments("101", 1, token)!!.single()
        assertEquals("好玩", comment.content)
        assertEquals("tester", comment.userInfo.username)
        // A reply uses the comment's id as parent and names the user replied to. That user
        // reappears as replyPreview[0].replyTo, and replyCount rises to 1.
        assertEquals("1", CommentRepository.postComment(token, "101", comment.commentId, "同意", "tester").status)
        assertEquals("1", CommentRepository.likeComment(token, comment.commentId).status)
        comment = CommentRepository.fetchComments("101", 1, token)!!.single()
        assertEquals(1, comment.replyCount)
        assertEquals("tester", comment.replyPreview!![0].replyTo!!.username)
        assertEquals(1, comment.likeCount)
        assertEquals(true, comment.isLiked)
        // isLiked depends on the caller: without a token, the same comment reads as not liked.
        assertEquals(false, CommentRepository.fetchComments("101", 1, null)!!.single().isLiked)
        assertEquals("2", CommentRepository.likeComment(token, comment.commentId).status)
        // Comments are kept per game id, so game "102" has none.
        assertEquals(0, CommentRepository.fetchComments("102", 1, token)!!.size)

        // Ten more top-level posts fill page 1 with 10 items and push the first comment alone onto
        // page 2. This shows newest-first order with 10 items on a page.
        repeat(10) { CommentRepository.postComment(token, "101", "0", "第$it", null) }
        assertEquals(10, CommentRepository.fetchComments("101", 1, token)!!.size)
        assertEquals("好玩", CommentRepository.fetchComments("101", 2, token)!!.single().content)
    }

    @Test
    fun collectAndSubscribeToggle() {
        val token = server.addUser("tester", "13800000001", "secret")
        assertEquals("1", CommentRepository.collectGame(token, "102").status)
        assertEquals("2", CommentRepository.collectGame(token, "102").status)
        assertEquals("1", CommentRepository.subscribeGame(token, "103").status)
        assertEquals("3", CommentRepository.subscribeGame("bad", "103").status)
        // Stopping the server mid-test makes the next call fail to connect. The repository reports
        // this as status "0" rather than throwing.
        server.stop()
        assertEquals("0", CommentRepository.collectGame(token, "102").status)
    }
}
