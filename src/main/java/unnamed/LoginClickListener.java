/*
 * Dispatches login-screen clicks by action code: 0 closes the screen, 1 opens registration for a
 * result, 2 opens password recovery, and 3 reads the username and password fields and calls login.
 * Actions 1 to 3 then apply the slide-in-right/push-out-left transition; action 0 keeps the
 * default. Unknown codes throw a NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tordaro.install.R;
import com.tordaro.install.ui.user.LoginActivity;
import com.tordaro.install.ui.user.RecoverPasswordActivity;
import com.tordaro.install.ui.user.RegisterActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        if (i == 0) {
            ((LoginActivity) this.target).finish();
        } else if (i == 1) {
            Intent intent = new Intent(((LoginActivity) this.target), RegisterActivity.class);
            ((LoginActivity) this.target).startActivityForResult(intent, 20000);
            ((LoginActivity) this.target).overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
        } else if (i == 2) {
            Intent intent2 = new Intent(((LoginActivity) this.target), RecoverPasswordActivity.class);
            ((LoginActivity) this.target).startActivity(intent2);
            ((LoginActivity) this.target).overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
        } else if (i != 3) {
            throw null;
        } else {
            LoginActivity loginActivity = (LoginActivity) this.target;
            // Both fields are read as they stand; this listener does no empty or length check
            // before calling login.
            EditText et_username = (EditText) loginActivity.findCachedViewById(R.id.et_username);
            Intrinsics.checkExpressionValueIsNotNull(et_username, "et_username");
            String username = et_username.getText().toString();
            EditText et_password = (EditText) ((LoginActivity) this.target).findCachedViewById(R.id.et_password);
            Intrinsics.checkExpressionValueIsNotNull(et_password, "et_password");
            // The two strings go in second and third place, between a leading null and the 1 and
            // null that close the call.
            loginActivity.login(null, username, et_password.getText().toString(), 1, null);
            ((LoginActivity) this.target).overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
        }
    }

    public LoginClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
