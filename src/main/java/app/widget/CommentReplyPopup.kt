/*
 * Focusable popup for replying to a game comment, with the reply text posted through
 * CommentRepository. Send checks for blank text, posts on the IO dispatcher inside the caller's
 * scope, and shows the server message. The status decides what happens next: "1" runs onSuccess
 * and closes the popup, "3" sends the user to the main screen through UserSession, and any other
 * status leaves the popup open. Showing the popup dims the activity window to 0.7 alpha, and
 * dismiss sets it back to 1.
 */
package app.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.home.CommentRepository
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import com.tordaro.install.data.GameCommentData
import com.tordaro.install.data.SimpleUserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommentReplyPopup(
    private val activity: Activity,
    private val gameComment: GameCommentData,
    private val userInfo: SimpleUserInfo?,
    private val scope: CoroutineScope
) : PopupWindow(
    View.inflate(
        activity,
        R.layout.popup_comment_reply,
        null
    ), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {

    /**
     * Called only after a reply succeeds with status "1", before the popup is dismissed.
     */
    var onSuccess: (() -> Unit)? = null

    init {
        isFocusable = true
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        contentView.findViewById<EditText>(R.id.et_reply).hint =
            activity.getString(R.string.reply_hint, userInfo?.nickname ?: "")
        contentView.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            val content = contentView.findViewById<EditText>(R.id.et_reply).text
            // Blank input, including whitespace only, shows a toast and sends nothing.
            if (content.isNullOrBlank()) {
                Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_LONG)
                    .show()
                return@setOnClickListener
            }
            scope.launch {
                // The await suspends the launched coroutine, so the toast and status checks run
                // back on the scope's dispatcher.
                val replyResponse = async(Dispatchers.IO) {
                    CommentRepository.postComment(
                        UserSession.currentUser.token,
                        gameComment.gameId,
                        gameComment.commentId,
                        content.toString(),
                        userInfo?.username ?: ""
                    )
                }.await()
                Toast.makeText(activity, replyResponse.msg, Toast.LENGTH_LONG).show()
                if (replyResponse.status == "1") {
                    onSuccess?.invoke()
                    dismiss()
                } else if (replyResponse.status == "3") {
                    UserSession.navigateToMain(activity)
                }
            }
        }
    }

    fun setWindowAlpha(alpha: Float) {
        // Skips changing window attributes while the activity is finishing.
        if (activity.isFinishing) return
        activity.window.apply {
            attributes = attributes.apply {
                this.alpha = alpha
            }
        }
    }

    override fun dismiss() {
        // Restores full opacity so the activity does not stay dimmed after the popup closes.
        setWindowAlpha(1f)
        super.dismiss()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        setWindowAlpha(0.7f)
        super.showAtLocation(parent, gravity, x, y)
        // Posted so focus and the soft keyboard are requested after the popup window has been
        // attached.
        contentView.post {
            contentView.findViewById<EditText>(R.id.et_reply).requestFocus()
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(
                    contentView.findViewById(R.id.et_reply),
                    InputMethodManager.SHOW_IMPLICIT
                )
        }
    }
}
