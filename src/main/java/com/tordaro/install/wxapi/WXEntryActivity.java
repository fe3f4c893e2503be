/*
 * Receives OpenSDK intents: onCreate and onNewIntent both pass the intent to handle, which reuses
 * or creates the IWXAPI kept in LoginState and lets it call onReq or onResp. Some cases finish the
 * activity: an intent it cannot handle or any request finishes silently, and an answer that is not
 * a successful sign-in with the saved state finishes with a toast. A matching answer's code is
 * sent to HttpClient.fetchJson with a WxAccessTokenHandler holding this activity. postError shows
 * a failure and finishes from any thread.
 */
package com.tordaro.install.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordaro.install.wxapi.bean.WxAccessToken;

import app.wxlogin.HttpClient;
import app.wxlogin.LoginState;
import app.wxlogin.WxAccessTokenHandler;

/**
 * Receives WeChat's SendAuth answer; a code with our state is exchanged for the access token
 * (WxAccessTokenHandler), then the user info (WxUserInfoHandler) goes back to LoginState.targetActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public final HttpClient requester = new HttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = LoginState.Holder.instance.api;
        if (api == null) {
            // Stored back into LoginState so later calls share one instance.
            api = LoginState.Holder.instance.api = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID, true);
        }
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The state must equal the one saved for this sign-in; an answer carrying another state
        // gets the failure toast, as does any non-OK code other than a user cancel.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && LoginState.Holder.instance.authState.equals(((SendAuth.Resp) resp).state)) {
            requester.fetchJson(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    APP_ID, APP_SECRET, ((SendAuth.Resp) resp).code), new WxAccessTokenHandler(this), WxAccessToken.class);
        } else {
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "微信授权取消" : "微信授权失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public static void postError(WXEntryActivity activity, Exception e) {
        activity.runOnUiThread(() -> {
            // runOnUiThread lets callers on other threads use this; the toast and finish run on
            // the main thread.
            Toast.makeText(activity, "微信授权失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
            activity.finish();
        });
    }
}
