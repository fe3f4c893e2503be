/*
 * Posts the typed comment for the current game when the send button is clicked. Empty input only
 * shows a toast; otherwise the request runs on the IO dispatcher inside the activity's coroutine
 * scope, and the server's message is shown when it answers.
 */
package app.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import com.tordaro.install.ui.home.PostCommentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PostCommentClickListener(private val activity: PostCommentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val commentContent = activity.findViewById<EditText>(R.id.et_content).text
        // Null or whitespace-only text stops the click here, so no request is sent.
        if (commentContent.isNullOrBlank()) {
            Toast.makeText(activity, "请输入评论内容", Toast.LENGTH_LONG).show()
        } else {
            activity.launch {
                // The network call runs off the main thread, and await resumes in the activity's
                // scope before the toast and the result handling run.
                val retData = async(Dispatchers.IO) {
                    CommentRepository.postComment(UserSession.currentUser.token, PostCommentActivity.GAME_ID, "0", commentContent.toString(), null)
                }.await()
                Toast.makeText(activity, retData.msg, Toast.LENGTH_LONG).show()
                // Status "1" returns RESULT_OK to the caller and closes the screen; status "3"
                // goes to the main flow; any other status only shows the message.
                if (retData.status == "1") {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else if (retData.status == "3") {
                    UserSession.navigateToMain(activity)
                }
            }
        }
    }
}
