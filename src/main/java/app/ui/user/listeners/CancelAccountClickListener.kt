package app.ui.user.listeners

import android.content.DialogInterface
import com.tordaro.install.ui.user.UserInfoActivity

/**
 * Closes the dialog first, then cancels the account through UserInfoActivity.cancelUser.
 */
class CancelAccountClickListener(private val activity: UserInfoActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Runs after dismiss, so the dialog is closing while cancelUser runs.
        activity.cancelUser()
    }
}
