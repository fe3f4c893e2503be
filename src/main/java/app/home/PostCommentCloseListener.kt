/*
 * Closes the post-comment screen by finishing its activity when the attached view is clicked.
 */
package app.home

import android.view.View
import com.tordaro.install.ui.home.PostCommentActivity

class PostCommentCloseListener(private val activity: PostCommentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
