package app.home

import android.app.Activity
import android.widget.LinearLayout
import com.tordaro.install.R
import com.tordaro.install.ui.home.CommentDetailActivity

/**
 * Resets the comment screen to page 1. It clears the reply previews before loading page 1 again,
 * so old replies never mix with new ones.
 */
class ResetReplyPreview(private val activity:CommentDetailActivity) : Function0<Unit> {
    override fun invoke() {
        activity.page = 1
        activity.findViewById<LinearLayout>(R.id.ll_reply_preview).removeAllViews()
        activity.loadComments(activity.page++)
        // a reply was posted: the comment list reloads when this screen closes
        activity.setResult(Activity.RESULT_OK)
    }

}
