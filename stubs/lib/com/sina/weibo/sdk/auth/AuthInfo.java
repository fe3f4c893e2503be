// Stand-in for the Weibo SDK (com.sina.weibo.sdk, 10.x API): AuthInfo, the app key the SDK is registered with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AuthInfo {
    /**
     * Ignores every argument here, while the SDK keeps them for sign-in.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
