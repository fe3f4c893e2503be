package com.tordaro.install.data

import com.google.gson.annotations.SerializedName

/**
 * The nested field's JSON key is GameItemData, the same as its type.
 */
data class RecommendBannerData(
    val title:String,
    val subtitle:String,
    val image:String,
    @SerializedName("GameItemData") val gameItemData:GameItemData
)
