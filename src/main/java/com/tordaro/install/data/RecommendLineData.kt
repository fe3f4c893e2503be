/*
 * A titled list of game entries, tagged with an integer type.
 */
package com.tordaro.install.data

data class RecommendLineData(
    val title:String,
    val type:Int,
    val data:List<GameItemData>
)
