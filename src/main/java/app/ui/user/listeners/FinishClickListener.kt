/*
 * Click listener that closes the collection screen by finishing its activity, whatever view was
 * clicked.
 */
package app.ui.user.listeners

import android.view.View
import com.tordaro.install.ui.user.MyCollectionActivity

class FinishClickListener(private val activity: MyCollectionActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
