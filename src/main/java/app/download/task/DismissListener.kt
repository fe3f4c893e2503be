/*
 * A stateless button handler that only dismisses its dialog.
 */
package app.download.task

import android.content.DialogInterface

// 仅关闭对话框
internal object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
