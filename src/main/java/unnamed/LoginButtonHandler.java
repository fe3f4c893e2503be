/*
 * Handles the three third-party login buttons of LoginActivity as a one-argument Kotlin function
 * taking the clicked view: action 0 starts a Tencent login, 1 a Weibo authorization and 2 a WeChat
 * auth request. Results come back through the callbacks handed over (qqListener,
 * WeiboLoginCallback) or through the shared LoginState singleton, which also records the activity
 * class. Other codes throw a NullPointerException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tordaro.install.ui.user.LoginActivity;

import app.ui.user.listeners.WeiboLoginCallback;
import app.wxlogin.LoginState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginButtonHandler extends Lambda<Unit> implements Function1<View, Unit> {
    public final int action;
    public final Object activity;

    @Override
    public final Unit invoke(View view) {
        int i = this.action;
        if (i == 0) {
            Tencent tencent = ((LoginActivity) this.activity).tencentApi.getValue();
            Intrinsics.checkExpressionValueIsNotNull(tencent, "mTencent");
            // With a valid session already present the login call is skipped, and the click
            // returns Unit without any callback firing.
            if (!tencent.isSessionValid()) {
                ((LoginActivity) this.activity).tencentApi.getValue().login((LoginActivity) this.activity, "all", ((LoginActivity) this.activity).qqListener);
            }
            return Unit.INSTANCE;
        } else if (i == 1) {
            LoginActivity loginActivity = (LoginActivity) this.activity;
            loginActivity.weiboApi.getValue().authorize(new WeiboLoginCallback(loginActivity));
            return Unit.INSTANCE;
        } else if (i == 2) {
            LoginState loginState = LoginState.Holder.instance;
            Context applicationContext = ((LoginActivity) this.activity).getApplicationContext();
            // Create and register the WeChat API on first use
            if (loginState.api == null) {
                (loginState.api = WXAPIFactory.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID", true))
                        .registerApp("YOUR_WECHAT_APP_ID");
            }
            LoginState loginState2 = LoginState.Holder.instance;
            // Records the activity's class, not the instance, on the shared singleton.
            loginState2.targetActivity = ((LoginActivity) this.activity).getClass();
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope for the WeChat authorization.
            req.scope = "snsapi_userinfo";
            // state carries the authState from LoginState with the auth request.
            req.state = loginState2.authState;
            // api cannot be null here because the branch above creates and registers it when
            // missing.
            loginState2.api.sendReq(req);
            return Unit.INSTANCE;
        } else {
            throw null;
        }
    }

    public LoginButtonHandler(int i, Object obj) {
        // super(1) sets the lambda's arity to one, matching Function1.
        super(1);
        this.action = i;
        this.activity = obj;
    }
}
