/*
 * Keeps one reward video ad and the state that RewardAdListener reads and changes. loadAd swaps in
 * a fresh ad and starts loading it. showRewardAd waits two seconds on the main thread, counts
 * today's requests in preferences and may show a limit dialog. It then shows or reloads the ad
 * based on the cached ad's validity.
 */
package app.ads.reward

import android.app.Activity
import android.content.Context
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.comm.util.VideoAdValidity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

object RewardAdManager {
    var rewardVideoAd: RewardVideoAD? = null
    var adShowing = false
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * 广告结束回调接口，统一管理
     */
    interface RewardAdCallback {
        fun onFinished()
    }

    val callbacks = ArrayList<RewardAdCallback>()

    /**
     * 加载广告
     */
    fun loadAd(context: Context, showOnLoad: Boolean) {
        val ad = RewardVideoAD(
            context, "YOUR_REWARD_VIDEO_POS_ID",
            RewardAdListener(context, showOnLoad)
        )
        ad.loadAD()
        rewardVideoAd = ad
    }

    /**
     * 显示广告（先异步 delay，再执行广告逻辑）
     */
    fun showRewardAd(context: Context) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(2000)
            val sp = context.getSharedPreferences("sp2", Context.MODE_PRIVATE)
            val today = dateFormat.format(Date())
            val count = sp.getInt(today, 0)
            // clear() drops every other day's key, so only today's count is kept; with 2 stored,
            // count is 2, 3 is written, and this third request meets the limit.
            sp.edit().clear().putInt(today, count + 1).apply()
            if (count >= 2) {
                // Outside an Activity the limit is passed over and the flow goes on to the ad.
                if (context is Activity) {
                    RewardAdHelper.showLimitDialog(context)
                    return@launch
                }
            }
            val validity: VideoAdValidity? = rewardVideoAd?.checkValidity()
            if (validity != null) {
                // 按 VideoAdValidity 分支
                when (validity) {
                    VideoAdValidity.VALID -> rewardVideoAd?.showAD()
                    // OVERDUE and SHOWED reload with showOnLoad, so the new ad displays as soon as
                    // it loads.
                    VideoAdValidity.OVERDUE, VideoAdValidity.SHOWED -> loadAd(context, true)
                    VideoAdValidity.NONE_CACHE -> {
                        // With nothing cached, a live Activity gets the limit dialog; otherwise
                        // showAD is called anyway.
                        if (context is Activity && !context.isFinishing) {
                            RewardAdHelper.showLimitDialog(context)
                        } else {
                            rewardVideoAd?.showAD()
                        }
                    }

                }
            } else {
                // 无法检查结果，默认加载
                loadAd(context, true)
            }
        }
    }
}
