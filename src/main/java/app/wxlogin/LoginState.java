/*
 * Holds login state that is shared across activities in a single instance. The instance is created
 * on first access to Holder.instance, and its fields are public and mutable.
 */
package app.wxlogin;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tordaro.install.wxapi.bean.WxUserInfo;

import java.security.SecureRandom;

/**
 * 全局变量的代替方案，保存部分状态
 */
public class LoginState {

    /**
     * Random per process, so each app start gets a different authState.
     */
    public final String authState = Long.toHexString(new SecureRandom().nextLong()) + "xapk_install";

    /**
     * WxUserInfoHandler reads this on success to choose the screen to open.
     */
    public Class<? extends Activity> targetActivity;
    public IWXAPI api;
    public WxUserInfo userInfo;

    private LoginState() {
    }

    public static class Holder {
        public static final LoginState instance = new LoginState();
    }
}
