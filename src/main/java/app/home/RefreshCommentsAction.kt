/*
 * Reloads the comment list in the host fragment.
 */
package app.home

import cn.droidlover.xrecyclerview.XRecyclerView
import com.tordaro.install.R

class RefreshCommentsAction(private val host: CommentFragment) : () -> Unit {
    override fun invoke() {
        // requireView throws if the fragment has no view at that moment.
        host.requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
    }
}
