/*
 * Shows the user tab: a username header plus seven menu rows, each wired to a
 * MainMenuClickListener with its own index from 0 to 6. The header reads UserSession.currentUser
 * when the view is created, when the tab's hidden state changes, and when a launched activity
 * returns. A guest or expired session found at view creation is cleared through
 * UserSession.logout.
 */
package app.ui.user.listeners

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tordaro.install.R
import unnamed.MainMenuClickListener

class UserFragment : Fragment() {
    /**
     * requireView throws if the fragment has no view at the moment of the call.
     */
    private fun refreshUsername() {
        if (UserSession.isGuest()) {
            requireView().findViewById<TextView>(R.id.tv_username).setText(R.string.click_login)
        } else {
            requireView().findViewById<TextView>(R.id.tv_username).text = UserSession.currentUser.nickname
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 10001 always refreshes, so a guest gets the click_login text back. Codes 10000 and
        // 33333 update only on RESULT_OK. 33333 is the code UserSession's login helpers pass when
        // they open LoginActivity.
        if (requestCode == 10001) {
            refreshUsername()
        } else if (requestCode == 10000 || requestCode == 33333) {
            if (resultCode == Activity.RESULT_OK) {
                requireView().findViewById<TextView>(R.id.tv_username).text = UserSession.currentUser.nickname
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RelativeLayout>(R.id.rl_user).setOnClickListener(MainMenuClickListener(0, this))
        view.findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener(MainMenuClickListener(1, this))
        view.findViewById<LinearLayout>(R.id.ll_my_collection).setOnClickListener(MainMenuClickListener(2, this))
        view.findViewById<LinearLayout>(R.id.ll_my_subscribe).setOnClickListener(MainMenuClickListener(3, this))
        view.findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener(MainMenuClickListener(4, this))
        view.findViewById<LinearLayout>(R.id.ll_download_manage).setOnClickListener(MainMenuClickListener(5, this))
        view.findViewById<LinearLayout>(R.id.ll_about).setOnClickListener(MainMenuClickListener(6, this))
        // In the guest or expired case the header keeps its layout text, because only the stored
        // session is cleared.
        if (UserSession.isGuest() || UserSession.isLoginExpired()) {
            UserSession.logout(requireContext())
        } else {
            view.findViewById<TextView>(R.id.tv_username).text = UserSession.currentUser.nickname
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshUsername()
    }
}
