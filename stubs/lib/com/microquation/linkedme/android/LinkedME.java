// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android): LinkedME, the SDK's entry point.
package com.microquation.linkedme.android;

import android.content.Context;

import com.microquation.linkedme.android.util.PrefHelper;

public class LinkedME {
    private static LinkedME instance;
    private final Context appContext;
    private final PrefHelper prefHelper;

    private LinkedME(Context context) {
        appContext = context.getApplicationContext();
        prefHelper = new PrefHelper(appContext);
    }

    public static synchronized LinkedME getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) instance = new LinkedME(context);
        return instance;
    }

    public PrefHelper getPrefHelper() {
        return prefHelper;
    }
}
