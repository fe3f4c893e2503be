/*
 * Forwards a like-icon tap to onLikeClick, when set, with the comment at the captured position and
 * the icon.
 */
package app.game.ui

import android.view.View

class CommentLikeClickListener(private val holder: CommentAdapter.CommentViewHolder, private val adapter: CommentAdapter, private val position: Int)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.onLikeClick?.let {
            it.invoke(adapter.items[position], holder.likeIcon)
        }
    }
}
