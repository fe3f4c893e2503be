package com.tordaro.install;

import android.app.Application;
import android.os.Handler;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import app.download.task.DownloadTaskManager;
import app.ui.user.listeners.TokenUploader;
import app.util.AppContext;

/**
 * Starts what the screens rely on: the app context, the game download manager, and the push registration whose
 * device token TokenUploader sends with the login token.
 */
public class MyApplication extends Application {

    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the inits below, and code calling AppContext, find a context.
        AppContext.INSTANCE.setContext(this);
        DownloadTaskManager.init(this);
        // A WeakReference holds the application here instead of a strong reference.
        TokenUploader.instance.contextRef = new WeakReference<>(this);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Stored when registration succeeds; a failure leaves the token unchanged.
                TokenUploader.instance.token = deviceToken;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }
}
