/*
 * Maps ten action codes from the user info screen to handlers: the cancel-account dialog, closing
 * the screen, three unbind dialogs and logging out. The remaining codes open screens for phone
 * binding, username change, password change and nickname change. Each sub-screen is started for a
 * result with its own UserInfoActivity request code, so the activity can tell which one returned.
 * Unknown codes throw a NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tordaro.install.ui.user.BindingPhoneActivity;
import com.tordaro.install.ui.user.ChangeNicknameActivity;
import com.tordaro.install.ui.user.ChangePasswordActivity;
import com.tordaro.install.ui.user.ChangeUsernameActivity;
import com.tordaro.install.ui.user.UserInfoActivity;

import app.ui.user.listeners.UserSession;

public final class UserInfoClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.action) {
            case 0:
                ((UserInfoActivity) this.target).showCancelAccountDialog();
                return;
            case 1:
                ((UserInfoActivity) this.target).finish();
                return;
            case 2:
                Intent intent4 = new Intent(((UserInfoActivity) this.target), BindingPhoneActivity.class);
                ((UserInfoActivity) this.target).startActivityForResult(intent4, UserInfoActivity.REQUEST_CODE_PHONE);
                return;
            case 3:
                Intent intent = new Intent(((UserInfoActivity) this.target), ChangeUsernameActivity.class);
                ((UserInfoActivity) this.target).startActivityForResult(intent, UserInfoActivity.REQUEST_CODE_USERNAME);
                return;
            case 4:
                // UserSession.currentUser must be non-null here, or getPhone throws.
                String phone = UserSession.currentUser.getPhone();
                // Password change needs a bound phone: a null or empty phone shows a long toast
                // and opens nothing.
                if (phone == null || phone.length() == 0) {
                    Toast.makeText(((UserInfoActivity) this.target), "请绑定手机号", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent2 = new Intent(((UserInfoActivity) this.target), ChangePasswordActivity.class);
                    ((UserInfoActivity) this.target).startActivityForResult(intent2, UserInfoActivity.REQUEST_CODE_CHANGE_PASSWORD);
                }
                return;
            case 5:
                Intent intent3 = new Intent(((UserInfoActivity) this.target), ChangeNicknameActivity.class);
                ((UserInfoActivity) this.target).startActivityForResult(intent3, UserInfoActivity.REQUEST_CODE_NICKNAME);
                return;
            case 6:
                ((UserInfoActivity) this.target).showUnbindDialog(2);
                return;
            case 7:
                ((UserInfoActivity) this.target).showUnbindDialog(4);
                return;
            case 8:
                ((UserInfoActivity) this.target).showUnbindDialog(3);
                return;
            case 9:
                ((UserInfoActivity) this.target).logout();
                return;
            default:
                // Any code outside 0 to 9 throws a NullPointerException.
                throw null;
        }
    }

    public UserInfoClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
