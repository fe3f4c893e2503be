/*
 * Receives a push notification click through onMessage and logs the message body. It then opens
 * MainActivity and finishes itself, running both steps on the UI thread.
 */
package com.tordaro.install;

import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;
import com.tordaro.install.ui.MainActivity;

public class PushMiddleActivity extends UmengNotifyClickActivity {
    public static final String TAG = PushMiddleActivity.class.getSimpleName();
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.i(TAG, "onMessage: " + body);
        runOnUiThread(()->{
            startActivity(new Intent(PushMiddleActivity.this, MainActivity.class));
            finish();//结束自身
        });
    }
}
