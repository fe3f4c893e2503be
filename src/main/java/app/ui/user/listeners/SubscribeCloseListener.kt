/*
 * Click listener that closes MySubscribeActivity by finishing it, whichever view was clicked.
 */
package app.ui.user.listeners

import android.view.View
import com.tordaro.install.ui.user.MySubscribeActivity

class SubscribeCloseListener(private val activity: MySubscribeActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
