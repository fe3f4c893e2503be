package app.home

import app.ads.reward.ActivityHelper
import com.tordaro.install.ui.home.DetailPageActivity
import kotlinx.coroutines.delay

/**
 * Waits two seconds, then hands the detail page to [ActivityHelper].
 */
suspend fun DetailPageActivity.loadAdAfterDelay() {
    // Cancelled along with the calling coroutine if it ends within two seconds.
    delay(2000)
    ActivityHelper.loadAd(this)
}
