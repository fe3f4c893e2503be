/*
 * Sends a row tap to onItemClick, when set, with the item at the captured position.
 */
package app.game.ui

import android.view.View

class ItemClickListener(
    private val adapter: GameListAdapter,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.onItemClick?.let { it(adapter.items[position], position) }
    }
}
