/*
 * AlertDialog subclass filled by a nested builder: create() copies the builder's nullable fields
 * onto a new dialog, and build() is only an alias for it.
 */
package app.widget

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.View

/**
 * The app's confirm dialog: title, HTML message or a custom view, and two buttons.
 */
class CustomDialog(context: Context) : AlertDialog(context) {

    /**
     * context may be null here, but create() needs it and throws if it is still null then.
     */
    class DialogBuilder(private val context: Context?) {
        var title: String? = null
        var message: String? = null
        var view: View? = null
        var positiveText: String? = null
        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeText: String? = null
        var negativeListener: DialogInterface.OnClickListener? = null

        fun create(): CustomDialog {
            val dialog = CustomDialog(context!!)
            dialog.setTitle(title)
            // The message is parsed as HTML, so markup such as bold tags is rendered rather than
            // shown.
            if (message != null) dialog.setMessage(Html.fromHtml(message))
            if (view != null) dialog.setView(view)
            // A button is added only when its text is set; a listener without text adds nothing.
            if (positiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener)
            if (negativeText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener)
            return dialog
        }

        fun build(): CustomDialog = create()
    }
}
