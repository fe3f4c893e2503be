/*
 * Runnable that asks MyCollectionActivity to load its collection when run.
 */
package app.ui.user.listeners

import com.tordaro.install.ui.user.MyCollectionActivity

class MyCollectionLoadTask(
    private val activity: MyCollectionActivity
) : Runnable {
    override fun run() {
        activity.loadCollection()
    }
}
