/*
 * Opens DetailPageActivity with the banner's game item when the banner is clicked, using the
 * context of the holder's item view.
 */
package app.home

import android.view.View
import com.tordaro.install.data.RecommendBannerData
import com.tordaro.install.ui.home.DetailPageActivity

class RecommendBannerClickListener(
    private val holder: HomeRecommendFragment.BannerViewHolder,
    private val data: RecommendBannerData
) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = holder.itemView.context
        DetailPageActivity.start(context, data.gameItemData, 11000)
    }
}
