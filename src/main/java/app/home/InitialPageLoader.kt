/*
 * Starts the first tab's deferred load when run.
 */
package app.home

import com.tordaro.install.ui.home.DetailPageActivity

class InitialPageLoader(private val activity: DetailPageActivity) : Runnable {
    override fun run() {
        activity.fragmentList[0].startDelayedLoad()
    }
}
