/*
 * Toggles a comment's like on the server and mirrors the result in the local count.
 */
package app.home

import app.ui.user.listeners.UserSession
import com.tordaro.install.data.GameCommentData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.likeComment(
    adapterHolder: CommentFragment.AdapterHolder,
    comment: GameCommentData
) {
    val status = CommentRepository.likeComment(UserSession.currentUser.token, comment.commentId).status
    // For example, a count of 5 becomes 6 on status "1" and 4 on status "2"; any other status
    // leaves it at 5.
    when (status) {
        "1" -> comment.likeCount += 1
        "2" -> comment.likeCount -= 1
    }
    // The refresh is launched on Main so the adapter is notified on the UI thread, whatever
    // dispatcher this function runs on.
    launch(Dispatchers.Main) {
        adapterHolder.adapter.notifyDataSetChanged()
    }
}
