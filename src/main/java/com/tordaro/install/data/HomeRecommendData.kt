/*
 * Groups the banner entries with the titled line lists for recommendations.
 */
package com.tordaro.install.data

data class HomeRecommendData(
    val bannerData:List<RecommendBannerData>,
    val lineData:List<RecommendLineData>
)
