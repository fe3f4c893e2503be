/*
 * Opens the detail page for a tapped subscribed game, passing the item and the fixed value 12345;
 * the position is unused.
 */
package app.ui.user.listeners

import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.ui.user.MySubscribeActivity

class SubscribeItemOpener(private val activity: MySubscribeActivity) :
    (GameItemData, Int) -> Unit {
    override fun invoke(data: GameItemData, position: Int) {
        DetailPageActivity.start(activity, data, 12345)
    }
}
