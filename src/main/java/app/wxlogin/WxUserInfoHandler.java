/*
 * Handles the last login step. It stores the fetched profile in LoginState, then on the UI thread
 * shows a toast, opens the target activity and finishes the entry activity.
 */
package app.wxlogin;

import android.content.Intent;
import android.widget.Toast;

import com.tordaro.install.wxapi.WXEntryActivity;
import com.tordaro.install.wxapi.bean.WxUserInfo;

public class WxUserInfoHandler implements ResultCallback<WxUserInfo> {

    public final WXEntryActivity activity;

    public WxUserInfoHandler(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(WxUserInfo result) {
        LoginState.Holder.instance.userInfo = result;
        // onSuccess runs on the OkHttp callback thread, so the toast and navigation are posted to
        // the UI thread.
        activity.runOnUiThread(this::showLoginSuccess);
    }

    @Override
    public void onFailure(Exception e) {
        WXEntryActivity.postError(activity, e);
    }

    public void showLoginSuccess() {
        Toast.makeText(activity, "微信授权成功", Toast.LENGTH_SHORT).show();
        // If the target is already in the task, the activities above it close and the existing
        // instance receives this intent instead of a new one being created.
        Intent it = new Intent(activity, LoginState.Holder.instance.targetActivity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(it);
        activity.finish();
    }
}
