/*
 * A click span over one introduction image that opens the screenshot viewer on the shared image
 * list, at this image's position (the first match when a URL repeats).
 */
package app.home

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.tordaro.install.ui.home.ShowScreenshotActivity

class ScreenshotLinkSpan(
    private val url: String,
    span: Spanned,
    private val images: ArrayList<String>,
    private val loader: IntroductionLoader
) : ClickableSpan() {
    override fun onClick(widget: View) {
        ShowScreenshotActivity.start(loader.view.context, images, images.indexOf(url))
    }
}
