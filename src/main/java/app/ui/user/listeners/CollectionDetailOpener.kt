/*
 * Opens the detail page of a tapped collection entry with 12345 as the request code; the list
 * position is not used.
 */
package app.ui.user.listeners

import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.ui.user.MyCollectionActivity

class CollectionDetailOpener(private val activity: MyCollectionActivity) : (GameItemData, Int) -> Unit {

    override fun invoke(data: GameItemData, position: Int) {
        DetailPageActivity.start(activity, data, 12345)
    }
}
