/*
 * Gathers recommendation, game and app sections, each nullable and null by default.
 */
package com.tordaro.install.data

data class HomeInfo(
    var recommendData:HomeRecommendData?=null,
    var gameData:List<HomeGameData>?=null,
    var appData:List<HomeGameData>?=null
)
