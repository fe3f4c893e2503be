package com.tordaro.install.data

/**
 * The nested field is named GameItemData, the same as its type.
 */
data class RecommendBannerData(
    val title:String,
    val subtitle:String,
    val image:String,
    val GameItemData:GameItemData
)
