/*
 * Stateless singleton dialog button listener that only closes the dialog it belongs to.
 */
package app.ui.user.listeners

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
