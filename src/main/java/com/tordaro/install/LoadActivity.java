/*
 * Shows a splash ad on launch and then moves on, either opening MainActivity with the launch
 * intent's extras or just finishing. onCreate reads the intent flags. loadSplash then records the
 * fetch start time and builds a SplashAD with this activity as its listener. The ad callbacks
 * drive the exit: onADDismissed and onResume share resumedOnce, so the jump happens only when the
 * ad is gone and the screen is in the foreground. onNoAD delays the exit until minDisplayTime has
 * passed since the fetch began, and onDestroy drops any pending delayed exit on mainHandler.
 */
package com.tordaro.install;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tordaro.install.ui.MainActivity;

public class LoadActivity extends Activity implements SplashADListener {
  public SplashAD splashAd;
  public ViewGroup adContainer;
  public TextView skipButton;
  /**
   * onResume sets this and onPause clears it. onADDismissed and onResume each leave only when it
   * is already true, so whichever of the two comes second triggers jumpNext.
   */
  public boolean resumedOnce = false;
  public boolean needStartDemoList = true;

  public boolean loadAdOnly = false;

  /**
   * Measured in milliseconds from fetchStartTime; onNoAD waits out whatever part of it remains.
   */
  public int minDisplayTime = 2000;  // 最短显示时间
  public long fetchStartTime = 0;
  public Handler mainHandler = new Handler(Looper.getMainLooper());

  public final void loadSplash(Activity activity, ViewGroup adContainer, View skipContainer, String posId, SplashADListener adListener, int fetchDelay) {
    fetchStartTime = System.currentTimeMillis();

    splashAd = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
    // With load_ad_only set, the ad is only fetched and nothing is shown in adContainer.
    if (loadAdOnly) {
      splashAd.fetchAdOnly();
    } else {
      splashAd.fetchAndShowIn(adContainer);
    }
  }

  public final void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    // Extras from the launching intent, such as the item fields MiddleActivity adds, are passed on
    // to MainActivity.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.splash);
    adContainer = this.findViewById(R.id.splash_container);
    // skipButton stays null unless the intent asks for it, and onADTick checks for that null
    // before setting text.
    if (getIntent().getBooleanExtra("custom_skip_btn", false)) {
      skipButton = findViewById(R.id.skip_view);
      skipButton.setVisibility(View.VISIBLE);
    }

    needStartDemoList = getIntent().getBooleanExtra("need_start_demo_list", true);
    loadAdOnly = getIntent().getBooleanExtra("load_ad_only",false);

    if (Build.VERSION.SDK_INT >= 23) {
      loadSplash(this, adContainer, skipButton, "YOUR_SPLASH_POS_ID", this, 0);
    }else{
     loadSplash(this, adContainer, skipButton, "YOUR_SPLASH_POS_ID", this, 0);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The splash is reloaded only for request code 1024 with no denied result; an empty
    // grantResults array counts as all granted. Every other case shows a toast, opens this app's
    // details settings page and closes the screen.
    if (requestCode == 1024) {
      boolean allGranted = true;
      for (int grantResult : grantResults) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
          allGranted = false;
          break;
        }
      }
      if (allGranted) {
        loadSplash(this, adContainer, skipButton, "YOUR_SPLASH_POS_ID", this, 0);
        return;
      }
    }
    Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + getPackageName()));
    startActivity(intent);
    finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cleared so that a dismiss arriving while paused, for example after an ad click, only sets
    // the flag, and the jump waits for the next onResume.
    resumedOnce = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (resumedOnce) {
      jumpNext();
    }
    resumedOnce =true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mainHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Home key events are consumed; every other key gets the default handling.
    if (keyCode != KeyEvent.KEYCODE_HOME) {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  private void jumpNext() {
    if (needStartDemoList) {
      this.openMainActivity();
    }
    this.finish();
  }

  @Override
  public void onADClicked() {
    // Logs the clickUrl entry of the ad's ext map, or an empty string when that map is null.
    Log.i("AD_DEMO", "SplashADClicked clickUrl: " + (this.splashAd.getExt() != null ? this.splashAd.getExt().get("clickUrl") : ""));

  }

  /**
   * 倒计时回调，返回广告还将被展示的剩余时间。
   *
   * @param millisUntilFinished 剩余毫秒数
   */
  @SuppressLint("DefaultLocale")
  @Override
  public void onADTick(long millisUntilFinished) {
    Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
    if (skipButton != null) {
      skipButton.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }
  }

  @Override
  public void onADExposure() {
    Log.i("AD_DEMO", "SplashADExposure");
  }

  @Override
  public void onADPresent() {
    Log.i("AD_DEMO", "SplashADPresent");
  }

  @Override
  public void onADLoaded(long expireTimestamp) {
    Log.i("AD_DEMO", "SplashADFetch expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + this.splashAd.getECPMLevel());
  }

  @Override
  public void onADDismissed() {
    Log.i("AD_DEMO", "SplashADDismissed");
    if (resumedOnce) {
      jumpNext();
    } else {
      resumedOnce = true;
    }
  }

  @Override
  public void onNoAD(AdError adError) {
    Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));

    // Example: a failure 500 ms after the fetch waits 1500 ms more, while a failure after 2500 ms
    // leaves at once.
    long fetchTime = System.currentTimeMillis() - fetchStartTime;
    long delayTime = fetchTime > minDisplayTime ? 0 : (minDisplayTime - fetchTime);
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (needStartDemoList) {
          openMainActivity();
        }
        LoadActivity.this.finish();
      }
    }, delayTime);
  }
}
