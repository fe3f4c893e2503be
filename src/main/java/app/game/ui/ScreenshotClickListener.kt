/*
 * Forwards a screenshot click to the adapter's onItemClick with the URL at the stored position.
 */
package app.game.ui

import android.view.View

class ScreenshotClickListener(val adapter: ScreenshotAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onItemClick?.invoke(adapter.items[position], position)
    }

}
