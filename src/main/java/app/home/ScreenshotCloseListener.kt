/*
 * Closes the screenshot viewer when clicked.
 */
package app.home

import android.view.View
import com.tordaro.install.ui.home.ShowScreenshotActivity

class ScreenshotCloseListener(private val activity: ShowScreenshotActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
