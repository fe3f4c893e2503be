/*
 * Routes clicks from the user menu fragment to other screens by action code. Action 0 opens login
 * for guests or expired sessions and user info otherwise. Action 1 opens a fixed web page through
 * ACTION_VIEW. Actions 2 and 3 open collections and subscriptions only when loginFragmentIfNeeded
 * returns true, and actions 4, 5 and 6 open the privacy policy, download tasks and about screens.
 * Actions 0, 2, 3 and 6 apply the slide-in transition when the fragment still has an activity.
 * Other codes throw a NullPointerException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tordaro.install.R;
import com.tordaro.install.ui.install.DownloadTasksActivity;
import com.tordaro.install.ui.user.AboutActivity;
import com.tordaro.install.ui.user.LoginActivity;
import com.tordaro.install.ui.user.MyCollectionActivity;
import com.tordaro.install.ui.user.MySubscribeActivity;
import com.tordaro.install.ui.user.PrivacyPolicyActivity;
import com.tordaro.install.ui.user.UserInfoActivity;

import app.ui.user.listeners.UserFragment;
import app.ui.user.listeners.UserSession;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.action) {
            case 0:
                // Either condition sends the user to login; only a non-guest, unexpired session
                // reaches the user info screen.
                if (UserSession.isGuest() || UserSession.isLoginExpired()) {
                    // Login uses 10000 and user info uses 10001, so the fragment's result handler
                    // can tell which screen returned.
                    Intent intent = new Intent(((UserFragment) this.target).getContext(), LoginActivity.class);
                    ((UserFragment) this.target).startActivityForResult(intent, 10000);
                } else {
                    Intent intent2 = new Intent(((UserFragment) this.target).getContext(), UserInfoActivity.class);
                    ((UserFragment) this.target).startActivityForResult(intent2, 10001);
                }
                // getActivity is null once the fragment is detached; the transition is then
                // skipped, and both paths simply return.
                Activity activity = ((UserFragment) this.target).getActivity();
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
                    return;
                }
                return;
            case 1:
                // The URI is handed to whatever app resolves it; if none can, startActivity throws
                // ActivityNotFoundException.
                Intent intent5 = new Intent(Intent.ACTION_VIEW);
                intent5.setData(Uri.parse("https://m.portal.example/appabout.html"));
                ((UserFragment) this.target).startActivity(intent5);
                return;
            case 2:
                // When loginFragmentIfNeeded fails, nothing is started here.
                if (UserSession.loginFragmentIfNeeded(((UserFragment) this.target))) {
                    Intent intent8 = new Intent(((UserFragment) this.target).getContext(), MyCollectionActivity.class);
                    ((UserFragment) this.target).startActivity(intent8);
                    Activity activity4 = ((UserFragment) this.target).getActivity();
                    if (activity4 != null) {
                        activity4.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Uses the same login gate as case 2; on false, the subscriptions screen is not
                // opened.
                if (UserSession.loginFragmentIfNeeded(((UserFragment) this.target))) {
                    Intent intent7 = new Intent(((UserFragment) this.target).getContext(), MySubscribeActivity.class);
                    ((UserFragment) this.target).startActivity(intent7);
                    Activity activity3 = ((UserFragment) this.target).getActivity();
                    if (activity3 != null) {
                        activity3.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // Started without a result and, unlike cases 0, 2, 3 and 6, with no transition
                // override.
                Intent intent6 = new Intent(((UserFragment) this.target).getContext(), PrivacyPolicyActivity.class);
                ((UserFragment) this.target).startActivity(intent6);
                return;
            case 5:
                // A plain start with no request code and the default transition.
                Intent intent4 = new Intent(((UserFragment) this.target).getContext(), DownloadTasksActivity.class);
                ((UserFragment) this.target).startActivity(intent4);
                return;
            case 6:
                Intent intent3 = new Intent(((UserFragment) this.target).getContext(), AboutActivity.class);
                ((UserFragment) this.target).startActivity(intent3);
                Activity activity2 = ((UserFragment) this.target).getActivity();
                if (activity2 != null) {
                    activity2.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
                    return;
                }
                return;
            default:
                // Any code outside 0 to 6 throws a NullPointerException.
                throw null;
        }
    }

    public MainMenuClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
