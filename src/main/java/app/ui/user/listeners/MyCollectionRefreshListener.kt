/*
 * Reloads the collection in MyCollectionActivity whenever the user pulls the swipe-refresh layout
 * down.
 */
package app.ui.user.listeners

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tordaro.install.ui.user.MyCollectionActivity

class MyCollectionRefreshListener(
    private val activity: MyCollectionActivity
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadCollection()
    }
}
