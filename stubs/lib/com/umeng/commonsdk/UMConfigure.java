// Stand-in for the Umeng push SDK (com.umeng.umsdk:push/common): UMConfigure keeps the keys the app initialises with.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String appKey, channel, pushSecret;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // Only stores the values here, while the SDK also starts its services.
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        UMConfigure.pushSecret = pushSecret;
    }
}
