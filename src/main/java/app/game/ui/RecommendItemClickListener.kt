/*
 * Forwards a click to the adapter's onItemClick with the item at the stored position.
 */
package app.game.ui

import android.view.View

class RecommendItemClickListener(val adapter: RecommendAdapter, val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.onItemClick?.invoke(adapter.items[position], position)
    }
}
