// Stand-in for the Tencent GDT ad SDK (com.qq.e, 优量汇): no ad is ever delivered; RewardVideoAD answers every load with onError on the main thread and has nothing to show.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

public class RewardVideoAD {
    /** The SDK's code for "no ad to return". */
    public static final int NO_AD = 5004;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(NO_AD, "没有广告")));
    }

    public void showAD() {
    }

    public VideoAdValidity checkValidity() {
        // Always NONE_CACHE here, while the SDK reports the cached ad's state.
        return VideoAdValidity.NONE_CACHE;
    }
}
