/*
 * Dispatches clicks on the phone-binding screen by the action code given at construction: 0 closes
 * the activity, 1 asks it to request a verification code, and 2 validates the form and submits it.
 * Submission first checks the activity's phone field and stops with a toast while it is null. Only
 * after code, phone and password all pass is the confirm button disabled and a BindPhoneSubmit
 * coroutine launched in the activity's scope. Any other action code throws a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.install.R;
import com.tordaro.install.ui.user.BindingPhoneActivity;

import app.ui.user.listeners.BindPhoneSubmit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class BindingPhoneClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0, 1 and 2 are handled.
     */
    public final int action;
    /**
     * Held as Object and cast to BindingPhoneActivity in every branch, so anything else fails with
     * ClassCastException on click.
     */
    public final Object activity;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            ((BindingPhoneActivity) this.activity).finish();
        } else if (i == 1) {
            ((BindingPhoneActivity) this.activity).requestVerificationCode();
        } else if (i == 2) {
            BindingPhoneActivity bindingPhoneActivity = (BindingPhoneActivity) this.activity;
            String str = bindingPhoneActivity.phone;
            // A null phone means no code is on record, so none of the form fields are read.
            if (str == null) {
                Toast.makeText(bindingPhoneActivity, "请先获取验证码", Toast.LENGTH_LONG).show();
                return;
            }
            EditText editText = (EditText) bindingPhoneActivity.findCachedView(R.id.et_verification_code);
            Intrinsics.checkExpressionValueIsNotNull(editText, "et_verification_code");
            String obj = editText.getText().toString();
            // Only the length is enforced: exactly 6 characters, so "abcdef" passes this check.
            if (obj.length() != 6) {
                Toast.makeText(bindingPhoneActivity, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                return;
            }
            EditText editText2 = (EditText) bindingPhoneActivity.findCachedView(R.id.et_phone);
            Intrinsics.checkExpressionValueIsNotNull(editText2, "et_phone");
            String obj2 = editText2.getText().toString();
            // The phone must be exactly 11 characters and then equal the stored number; a mismatch
            // asks for a new code instead of submitting.
            if (obj2.length() != 11) {
                Toast.makeText(bindingPhoneActivity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            } else if (!Intrinsics.areEqual(obj2, str)) {
                Toast.makeText(bindingPhoneActivity, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show();
            } else {
                EditText editText3 = (EditText) bindingPhoneActivity.findCachedView(R.id.et_new_password);
                Intrinsics.checkExpressionValueIsNotNull(editText3, "et_new_password");
                String obj3 = editText3.getText().toString();
                // Bounds are inclusive: 5 characters is rejected, 6 and 20 are accepted, 21 is
                // rejected.
                if (obj3.length() < 6 || obj3.length() > 20) {
                    Toast.makeText(bindingPhoneActivity, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show();
                    return;
                }
                TextView textView = (TextView) bindingPhoneActivity.findCachedView(R.id.tv_confirm_button);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tv_confirm_button");
                // Disabled before launch so repeated taps cannot start a second submission;
                // nothing in this listener re-enables it.
                textView.setEnabled(false);
                // The coroutine gets phone, code and password in that order and starts with the
                // default mode in the activity's scope.
                BuildersKt.launch(bindingPhoneActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BindPhoneSubmit(bindingPhoneActivity, obj2, obj, obj3));
            }
        } else {
            throw null;
        }
    }

    public BindingPhoneClickListener(int i, Object obj) {
        this.action = i;
        this.activity = obj;
    }
}
