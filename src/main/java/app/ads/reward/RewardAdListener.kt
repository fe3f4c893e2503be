/*
 * Handles reward video ad events for RewardAdManager: it shows the ad once loaded when showOnLoad
 * is set, flags adShowing while the ad is shown, and on close runs each pending callback, then
 * preloads the next ad without showing it.
 */
package app.ads.reward

import android.content.Context
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class RewardAdListener(
    private val context: Context,
    private val showOnLoad: Boolean
) : RewardVideoADListener {
    override fun onADLoad() {
        // 加载成功后展示广告
        if (showOnLoad) {
            RewardAdManager.rewardVideoAd?.showAD()
        }
    }

    override fun onVideoCached() {
    }

    override fun onADShow() {
        RewardAdManager.adShowing = true
    }

    override fun onADExpose() {
    }

    override fun onReward() {
    }

    override fun onADClick() {
    }

    override fun onVideoComplete() {
    }

    override fun onADClose() {
        RewardAdManager.adShowing = false
        // 广告关闭后通知所有回调
        RewardAdManager.callbacks.forEach { it.onFinished() }
        // Emptied after notifying, so each callback runs for one close only.
        RewardAdManager.callbacks.clear()
        // 再加载下一条广告
        RewardAdManager.loadAd(context, false)
    }

    override fun onError(adError: AdError?) {
    }
}
