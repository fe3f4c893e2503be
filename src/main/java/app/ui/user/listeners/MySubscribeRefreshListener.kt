/*
 * Reloads the subscription list in MySubscribeActivity whenever the user pulls the swipe-refresh
 * layout down.
 */
package app.ui.user.listeners

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tordaro.install.ui.user.MySubscribeActivity

class MySubscribeRefreshListener(
    private val activity: MySubscribeActivity
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadSubscriptions()
    }
}
