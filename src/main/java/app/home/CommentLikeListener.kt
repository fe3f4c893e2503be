/*
 * Toggles the like on the comment in CommentDetailActivity. The shared COMMENT_DATA flag and the
 * icon flip at once on the click. A coroutine on the activity's scope then sends the request on an
 * IO dispatcher and adjusts the count or reverts the flag from the returned status. Finally it
 * redraws the count and the icon on the main dispatcher.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import com.tordaro.install.ui.home.CommentDetailActivity
import kotlinx.coroutines.*

class CommentLikeListener(private val activity: CommentDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Flipped before the request so the icon responds at once; the server status later
        // confirms or undoes it.
        CommentDetailActivity.COMMENT_DATA.isLiked = !CommentDetailActivity.COMMENT_DATA.isLiked
        val icon = activity.findViewById<ImageView>(R.id.iv_like)
        icon.setImageResource(
            if (CommentDetailActivity.COMMENT_DATA.isLiked) R.mipmap.ic_liked_action
            else R.mipmap.ic_like_action
        )
        activity.launch(Dispatchers.IO) {
            val result = CommentRepository.likeComment(
                UserSession.currentUser.token,
                CommentDetailActivity.COMMENT_DATA.commentId
            )
            // Status "1" adds a like and "2" removes one; any other status leaves the count
            // unchanged and flips the like back.
            when (result.status) {
                "1" -> ++CommentDetailActivity.COMMENT_DATA.likeCount
                "2" -> --CommentDetailActivity.COMMENT_DATA.likeCount
                else -> CommentDetailActivity.COMMENT_DATA.isLiked = !CommentDetailActivity.COMMENT_DATA.isLiked
            }
            launch(Dispatchers.Main) {
                activity.findViewById<TextView>(R.id.tv_like_count).text =
                    CommentDetailActivity.COMMENT_DATA.likeCount.toString()
                // Redrawn again because the else branch may have reverted the flag set at the
                // start of onClick.
                icon.setImageResource(if (CommentDetailActivity.COMMENT_DATA.isLiked) R.mipmap.ic_liked_action else R.mipmap.ic_like_action)
            }
        }
    }
}
