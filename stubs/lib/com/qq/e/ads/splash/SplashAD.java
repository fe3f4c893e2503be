// Stand-in for the Tencent GDT ad SDK (com.qq.e, 优量汇): no ad is ever delivered; SplashAD answers every fetch with onNoAD on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD {
    /** The SDK's code for "no ad to return". */
    public static final int NO_AD = 5004;
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        noAd();
    }

    public void fetchAndShowIn(ViewGroup container) {
        noAd();
    }

    private void noAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(NO_AD, "没有广告")));
    }

    public Map<String, Object> getExt() {
        return null;
    }

    public String getECPMLevel() {
        // Always null here, while the SDK gives the loaded ad's price level.
        return null;
    }
}
