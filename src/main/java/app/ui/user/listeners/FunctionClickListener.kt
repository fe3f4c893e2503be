/*
 * Adapts a plain Kotlin function to View.OnClickListener, passing each clicked view to it.
 */
package app.ui.user.listeners

import android.view.View

class FunctionClickListener(private val function: (View) -> Unit):View.OnClickListener {

    override fun onClick(v: View) {
        function(v)
    }
}
