package app.ads.reward

import android.app.Activity
import android.app.AlertDialog

/**
 * Ad helper of the pages: the daily-limit notice, and loading/showing a reward video.
 */
object RewardAdHelper {
    @JvmField
    val instance = this

    fun showLimitDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("今日观看次数已达上限，请明天再来")
            .setPositiveButton("确定", null)
            .show()
    }

    fun loadAd(activity: Activity) {
        RewardAdManager.loadAd(activity, false)
    }

    fun showAd(activity: Activity) {
        RewardAdManager.showRewardAd(activity)
    }
}
