/*
 * Forwards a tap on one reply preview to onReplyPreviewClick, when set, with that reply and its
 * parent comment. The parent is looked up by the captured position at click time.
 */
package app.game.ui

import android.view.View

import com.tordaro.install.data.CommentReplyData

class CommentReplyClickListener(
    private val replyData: CommentReplyData,
    holder: CommentAdapter.CommentViewHolder,
    private val adapter: CommentAdapter,
    private val position: Int
)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.onReplyPreviewClick?.let {
            it.invoke(adapter.items[position], replyData)
        }
    }
}
