/*
 * Handles the token step of login. On success it requests the user profile using the token and the
 * openid, and passes that reply to WxUserInfoHandler. Failures are reported through the entry
 * activity's error handling.
 */
package app.wxlogin;

import com.tordaro.install.wxapi.WXEntryActivity;
import com.tordaro.install.wxapi.bean.WxAccessToken;
import com.tordaro.install.wxapi.bean.WxUserInfo;

public class WxAccessTokenHandler implements ResultCallback<WxAccessToken> {

    public final WXEntryActivity activity;

    public WxAccessTokenHandler(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(WxAccessToken result) {
        activity.requester.fetchJson(String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                result.getAccessToken(), result.getOpenid()), new WxUserInfoHandler(activity), WxUserInfo.class);
    }

    @Override
    public void onFailure(Exception e) {
        // This runs on the OkHttp callback thread.
        WXEntryActivity.postError(activity, e);
    }
}
