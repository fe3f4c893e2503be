// Stand-in for the Weibo SDK (com.sina.weibo.sdk, 10.x API): WBAPIFactory; sign-in answers cancel unless a test set the account with setTestAccount.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    private static String testUid;

    /** For tests: the account the next sign-ins hand back; null uid makes them answer cancel again. */
    public static void setTestAccount(String uid) {
        testUid = uid;
    }

    public static IWBAPI createWBAPI(Activity activity) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public void authorize(WbAuthListener listener) {
                // Calls the listener before returning, while the SDK opens Weibo and answers later
                // through authorizeCallback.
                if (authInfo == null) {
                    listener.onError(new UiError(-1, "app not registered", null));
                } else if (testUid == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(new Oauth2AccessToken(testUid));
                }
            }

            /** The stand-in answers in authorize() itself, so a later result has nothing to deliver. */
            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
