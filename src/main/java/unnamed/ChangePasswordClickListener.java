/*
 * Dispatches three click actions for the change-password screen: 0 closes it, 1 opens password
 * recovery and closes this screen, and 2 delegates to submitPassword. Any other code throws a
 * NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tordaro.install.ui.user.ChangePasswordActivity;
import com.tordaro.install.ui.user.RecoverPasswordActivity;

public final class ChangePasswordClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            ((ChangePasswordActivity) this.target).finish();
        } else if (i == 1) {
            // The recovery screen is started and this one is then finished, so going back from
            // recovery does not return here.
            Intent intent = new Intent(((ChangePasswordActivity) this.target), RecoverPasswordActivity.class);
            ((ChangePasswordActivity) this.target).startActivity(intent);
            ((ChangePasswordActivity) this.target).finish();
        } else if (i == 2) {
            ((ChangePasswordActivity) this.target).submitPassword();
        } else {
            throw null;
        }
    }

    public ChangePasswordClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
