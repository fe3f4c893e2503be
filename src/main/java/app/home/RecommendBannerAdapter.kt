/*
 * Banner adapter typed for recommendation banner data and the fragment's view holder.
 */
package app.home

import com.tordaro.install.data.RecommendBannerData

class RecommendBannerAdapter :
    app.banner.BannerAdapter<RecommendBannerData, HomeRecommendFragment.BannerViewHolder>() {

}
