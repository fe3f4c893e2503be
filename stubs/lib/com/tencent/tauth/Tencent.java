// Stand-in for the QQ Open SDK (com.tencent.tauth): login answers cancel unless a test set the account with setTestAccount.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static String testOpenId, testAccessToken, testExpiresIn;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /** For tests: the account the next logins hand back; null openId makes them answer cancel again. */
    public static void setTestAccount(String openId, String accessToken, String expiresIn) {
        testOpenId = openId;
        testAccessToken = accessToken;
        testExpiresIn = expiresIn;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (testOpenId == null) {
            listener.onCancel();
            return 0;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("openid", testOpenId);
            response.put("access_token", testAccessToken);
            response.put("expires_in", testExpiresIn);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
            return 0;
        }
        accessToken = testAccessToken;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(testExpiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
        listener.onComplete(response);
        return 0;
    }

    /** The stand-in answers in login() itself, so no result from another activity is its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
