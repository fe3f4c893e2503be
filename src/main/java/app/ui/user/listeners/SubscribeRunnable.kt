/*
 * A Runnable that reloads the given activity's subscription list when run.
 */
package app.ui.user.listeners

import com.tordaro.install.ui.user.MySubscribeActivity

class SubscribeRunnable(private val activity: MySubscribeActivity) : Runnable {
    override fun run() {
        activity.loadSubscriptions()
    }
}
