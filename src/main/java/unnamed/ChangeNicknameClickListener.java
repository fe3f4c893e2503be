/*
 * Handles clicks on the change-nickname screen: action 0 closes it, and action 1 checks the typed
 * nickname and submits it when valid. The checks run in order (shorter than 2 chars, longer than
 * 20, then any match of the activity's illegalCharPattern), and the first one that fails shows a
 * long toast and stops. A valid nickname disables the confirm button and then launches
 * NicknameUpdate as a coroutine in the activity's scope. Any other action code throws a
 * NullPointerException.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.install.R;
import com.tordaro.install.ui.user.ChangeNicknameActivity;

import kotlin.jvm.internal.Intrinsics;
import app.ui.user.listeners.NicknameUpdate;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChangeNicknameClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Cast to ChangeNicknameActivity on every click; a target of another type throws
     * ClassCastException.
     */
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            ((ChangeNicknameActivity) this.target).finish();
        } else if (i == 1) {
            EditText et_change_username = (EditText) ((ChangeNicknameActivity) this.target).findCachedViewById(R.id.et_change_username);
            Intrinsics.checkExpressionValueIsNotNull(et_change_username, "et_change_username");
            Editable text = et_change_username.getText();
            // Length counts the UTF-16 chars of the Editable: 1 char fails, 2 through 20 pass, and
            // 21 fails the next check.
            if (text.length() < 2) {
                Toast.makeText(((ChangeNicknameActivity) this.target), "昵称长度不得小于2个字符", Toast.LENGTH_LONG).show();
            } else if (text.length() > 20) {
                Toast.makeText(((ChangeNicknameActivity) this.target), "昵称长度不得大于20个字符", Toast.LENGTH_LONG).show();
            } else if (((ChangeNicknameActivity) this.target).illegalCharPattern.matcher(text).find()) {
                Toast.makeText(((ChangeNicknameActivity) this.target), "昵称只允许中英文和数字", Toast.LENGTH_LONG).show();
            } else {
                ChangeNicknameActivity changeNicknameActivity = (ChangeNicknameActivity) this.target;
                String nickname = text.toString();
                TextView tv_confirm_button = (TextView) changeNicknameActivity.findCachedViewById(R.id.tv_confirm_button);
                Intrinsics.checkExpressionValueIsNotNull(tv_confirm_button, "tv_confirm_button");
                // Disabled before the launch, so the button is already off while the update
                // coroutine is running.
                tv_confirm_button.setEnabled(false);
                // The activity serves as the CoroutineScope, and NicknameUpdate gets the activity
                // plus the checked string snapshot taken above.
                BuildersKt.launch(changeNicknameActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NicknameUpdate(changeNicknameActivity, nickname));
            }
        } else {
            throw null;
        }
    }

    public ChangeNicknameClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
