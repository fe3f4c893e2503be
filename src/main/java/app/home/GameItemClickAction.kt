/*
 * Turns a tap on a game item into opening that game's detail page.
 */
package app.home

import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.home.DetailPageActivity

class GameItemClickAction(private val fragment: GameDetailFragment, entry: Map.Entry<*, *>) : (GameItemData, Int) -> Unit {
    override fun invoke(gameItem: GameItemData, position: Int) {
        // The position is ignored, and nothing opens when the fragment has no activity.
        fragment.activity?.let { DetailPageActivity.start(it, gameItem) }
    }
}
