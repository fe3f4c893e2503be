/*
 * Handles clicks on the second password recovery step: 0 closes the screen and 1 calls
 * submitNewPassword. Any other code throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.tordaro.install.ui.user.RecoverPasswordStep2Activity;

public final class RecoverPasswordStep2ClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Cast to RecoverPasswordStep2Activity on every click; any other type throws
     * ClassCastException.
     */
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            ((RecoverPasswordStep2Activity) this.target).finish();
        } else if (i == 1) {
            ((RecoverPasswordStep2Activity) this.target).submitNewPassword();
        } else {
            throw null;
        }
    }

    public RecoverPasswordStep2ClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
