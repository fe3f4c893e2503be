/*
 * Handles clicks on the password-recovery screen by action code: 0 closes it, 1 sends a
 * verification code to the typed phone, and 2 checks the code and phone before moving on. Both
 * network steps disable their button and launch a coroutine in the activity's scope:
 * SendCodeCoroutine with the phone, VerifyCodeCoroutine with the phone and code. Step 2 depends on
 * the activity's pendingPhone, which must be non-null and equal to the phone now in the field, so
 * the code must have been requested for that same number. Unknown codes throw a
 * NullPointerException.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.install.R;
import com.tordaro.install.ui.user.RecoverPasswordActivity;

import app.ui.user.listeners.SendCodeCoroutine;
import app.ui.user.listeners.VerifyCodeCoroutine;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RecoverPasswordClickListener implements View.OnClickListener {
    public final int action;
    public final Object activity;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            ((RecoverPasswordActivity) this.activity).finish();
        } else if (i == 1) {
            EditText editText = (EditText) ((RecoverPasswordActivity) this.activity).findCachedView(R.id.et_phone);
            Intrinsics.checkExpressionValueIsNotNull(editText, "et_phone");
            String obj = editText.getText().toString();
            // Only the length is checked, so any 11 characters are sent; a wrong length falls
            // through to the toast below.
            if (obj.length() == 11) {
                RecoverPasswordActivity recoverPasswordActivity = (RecoverPasswordActivity) this.activity;
                TextView textView = (TextView) recoverPasswordActivity.findCachedView(R.id.tv_get_verification_code);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tv_get_verification_code");
                // Disabled before launching so another tap cannot request a second code while this
                // one runs; nothing here re-enables it.
                textView.setEnabled(false);
                BuildersKt.launch(recoverPasswordActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendCodeCoroutine(recoverPasswordActivity, obj));
                return;
            }
            Toast.makeText((RecoverPasswordActivity) this.activity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
        } else if (i == 2) {
            RecoverPasswordActivity recoverPasswordActivity2 = (RecoverPasswordActivity) this.activity;
            // Checked before any field is read, so an empty form with no code requested gets this
            // toast rather than a length error.
            if (recoverPasswordActivity2.pendingPhone == null) {
                Toast.makeText(recoverPasswordActivity2, "请先获取验证码", Toast.LENGTH_LONG).show();
                return;
            }
            EditText editText2 = (EditText) recoverPasswordActivity2.findCachedView(R.id.et_verification_code);
            Intrinsics.checkExpressionValueIsNotNull(editText2, "et_verification_code");
            // Kept as the Editable itself rather than a String snapshot and passed to
            // VerifyCodeCoroutine as is.
            Editable text = editText2.getText();
            // Only the character count of 6 is enforced, so six spaces pass.
            if (text.length() != 6) {
                Toast.makeText(recoverPasswordActivity2, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                return;
            }
            EditText editText3 = (EditText) recoverPasswordActivity2.findCachedView(R.id.et_phone);
            Intrinsics.checkExpressionValueIsNotNull(editText3, "et_phone");
            String obj2 = editText3.getText().toString();
            if (obj2.length() != 11) {
                Toast.makeText(recoverPasswordActivity2, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                return;
            }
            // Read again after the earlier null check, so this throw fires only if pendingPhone
            // became null in between.
            String str = recoverPasswordActivity2.pendingPhone;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mVerificationCodePhone");
                throw null;
            } else if (!Intrinsics.areEqual(obj2, str)) {
                Toast.makeText(recoverPasswordActivity2, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show();
            } else {
                TextView textView2 = (TextView) recoverPasswordActivity2.findCachedView(R.id.tv_next_button);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "tv_next_button");
                // Disabled before the launch so repeated taps cannot start a second verification.
                textView2.setEnabled(false);
                BuildersKt.launch(recoverPasswordActivity2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VerifyCodeCoroutine(recoverPasswordActivity2, obj2, text));
            }
        } else {
            throw null;
        }
    }

    public RecoverPasswordClickListener(int i, Object obj) {
        this.action = i;
        this.activity = obj;
    }
}
