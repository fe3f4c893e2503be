/*
 * Handles registration-screen clicks: 0 closes the screen, 1 calls sendVerificationCode, 2 checks
 * and submits the form, and 3 opens the privacy policy. Submitting requires a non-null
 * mVerificationCodePhone, a phone field equal to that stored number, and a password of 6 to 20
 * chars. The first failing check shows a long toast. On success the next button is disabled and
 * RegisterCoroutine is launched in the activity's scope. Other action codes throw a
 * NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.install.R;
import com.tordaro.install.ui.user.PrivacyPolicyActivity;
import com.tordaro.install.ui.user.RegisterActivity;

import kotlin.jvm.internal.Intrinsics;
import app.ui.user.listeners.RegisterCoroutine;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RegisterClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            ((RegisterActivity) this.target).finish();
        } else if (i == 1) {
            ((RegisterActivity) this.target).sendVerificationCode();
        } else if (i == 2) {
            RegisterActivity registerActivity = (RegisterActivity) this.target;
            // A null mVerificationCodePhone stops here, before any form field is read.
            if (registerActivity.mVerificationCodePhone == null) {
                Toast.makeText(registerActivity, "请先获取验证码", Toast.LENGTH_LONG).show();
            } else {
                EditText et_phone = (EditText) registerActivity.findCachedViewById(R.id.et_phone);
                Intrinsics.checkExpressionValueIsNotNull(et_phone, "et_phone");
                String phone = et_phone.getText().toString();
                EditText et_password = (EditText) registerActivity.findCachedViewById(R.id.et_password);
                Intrinsics.checkExpressionValueIsNotNull(et_password, "et_password");
                String password = et_password.getText().toString();
                EditText et_verification_code = (EditText) registerActivity.findCachedViewById(R.id.et_verification_code);
                Intrinsics.checkExpressionValueIsNotNull(et_verification_code, "et_verification_code");
                // The code is passed on as typed; an empty code still reaches RegisterCoroutine.
                String code = et_verification_code.getText().toString();
                String codePhone = registerActivity.mVerificationCodePhone;
                // The field is read again after the earlier test, so this throws only if it became
                // null in between.
                if (codePhone == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mVerificationCodePhone");
                    throw null;
                }
                // The comparison is exact, so "138 0000" against "13800000" counts as a mismatch
                // and shows the resend toast.
                if (!Intrinsics.areEqual(phone, codePhone)) {
                    Toast.makeText(registerActivity, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show();
                } else if (password.length() >= 6 && password.length() <= 20) {
                    TextView tv_next_button = (TextView) registerActivity.findCachedViewById(R.id.tv_next_button);
                    Intrinsics.checkExpressionValueIsNotNull(tv_next_button, "tv_next_button");
                    tv_next_button.setEnabled(false);
                    // The arguments are given as password, then phone, then code, so this order
                    // must match RegisterCoroutine's constructor.
                    BuildersKt.launch(registerActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RegisterCoroutine(registerActivity, password, phone, code));
                } else {
                    Toast.makeText(registerActivity, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show();
                }
            }
        } else if (i == 3) {
            Intent intent = new Intent(((RegisterActivity) this.target), PrivacyPolicyActivity.class);
            ((RegisterActivity) this.target).startActivity(intent);
        } else {
            throw null;
        }
    }

    public RegisterClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
