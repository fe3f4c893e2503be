/*
 * Pairs a section title with its game entries; HomeInfo holds lists of these.
 */
package com.tordaro.install.data

data class HomeGameData(
    val title:String,
    val data:List<GameItemData>
)
