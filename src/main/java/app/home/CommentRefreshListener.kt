/*
 * On pull-to-refresh, resets the activity's paging, clears the shown reply previews and reloads
 * comments from the first page.
 */
package app.home

import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tordaro.install.R
import com.tordaro.install.ui.home.CommentDetailActivity

class CommentRefreshListener(private val activity: CommentDetailActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.page = 1
        activity.findViewById<LinearLayout>(R.id.ll_reply_preview).removeAllViews()
        // The post-increment passes 1 to loadComments and leaves page at 2 for the next load.
        activity.loadComments(activity.page++)
    }
}
