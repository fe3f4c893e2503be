package app.home

import app.ads.reward.RewardAdHelper
import com.tordaro.install.ui.home.DetailPageActivity
import kotlinx.coroutines.delay

/**
 * Waits two seconds, then hands the detail page to [RewardAdHelper].
 */
suspend fun DetailPageActivity.loadAdAfterDelay() {
    // Cancelled along with the calling coroutine if it ends within two seconds.
    delay(2000)
    // Reached only if the calling coroutine was still active when the delay ended.
    RewardAdHelper.loadAd(this)
}
