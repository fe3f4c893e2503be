/*
 * Handles clicks on the change-username screen: action 0 closes it, and action 1 checks the typed
 * username and submits it when valid. The checks run in order (shorter than 2 chars, longer than
 * 20, then any illegalCharPattern match), and only the first failure shows a long toast. A valid
 * name disables the confirm button and launches UsernameChange as a coroutine in the activity's
 * scope. Other action codes throw a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaro.install.R;
import com.tordaro.install.ui.user.ChangeUsernameActivity;

import kotlin.jvm.internal.Intrinsics;
import app.ui.user.listeners.UsernameChange;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChangeUsernameClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Cast to ChangeUsernameActivity on every click; any other type throws ClassCastException.
     */
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            ((ChangeUsernameActivity) this.target).finish();
        } else if (i == 1) {
            EditText et_change_username = (EditText) ((ChangeUsernameActivity) this.target).findCachedViewById(R.id.et_change_username);
            Intrinsics.checkExpressionValueIsNotNull(et_change_username, "et_change_username");
            // Converted to a String once, so all three checks and the submitted value see the same
            // text.
            String username = et_change_username.getText().toString();
            // Bounds are inclusive: 2 and 20 chars pass, while 1 or 21 chars show a toast.
            if (username.length() < 2) {
                Toast.makeText(((ChangeUsernameActivity) this.target), "用户名长度不得小于2个字符", Toast.LENGTH_LONG).show();
            } else if (username.length() > 20) {
                Toast.makeText(((ChangeUsernameActivity) this.target), "用户名长度不得大于20个字符", Toast.LENGTH_LONG).show();
            } else if (((ChangeUsernameActivity) this.target).illegalCharPattern.matcher(username).find()) {
                Toast.makeText(((ChangeUsernameActivity) this.target), "用户名只允许大小写字母和数字", Toast.LENGTH_LONG).show();
            } else {
                ChangeUsernameActivity changeUsernameActivity = (ChangeUsernameActivity) this.target;
                TextView tv_confirm_button = (TextView) changeUsernameActivity.findCachedViewById(R.id.tv_confirm_button);
                Intrinsics.checkExpressionValueIsNotNull(tv_confirm_button, "tv_confirm_button");
                // Turned off before the coroutine is launched, so the button is disabled while the
                // change is running.
                tv_confirm_button.setEnabled(false);
                BuildersKt.launch(changeUsernameActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UsernameChange(changeUsernameActivity, username));
            }
        } else {
            throw null;
        }
    }

    public ChangeUsernameClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
