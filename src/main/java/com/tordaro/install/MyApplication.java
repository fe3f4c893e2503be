package com.tordaro.install;

import android.app.Application;
import android.os.Handler;

import app.util.AppContext;

public class MyApplication extends Application {

    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.INSTANCE.setContext(this);
    }
}
