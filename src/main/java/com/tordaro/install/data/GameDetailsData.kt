package com.tordaro.install.data

/**
 * 游戏详情数据结构。
 * @param screenshot 截图信息。
 * @param detailedIntroduction 详细介绍。
 * @param relatedCollections 相关系列信息。
 * @param language 语言。
 * @param developer 开发者信息。
 * @param otherVersions 其他版本信息。
 * @param sameSeries 系列游戏信息。
 * @param recommend 为你推荐信息。
 * @param isCollected 当前游戏是否被收藏。
 * @param isSubscribe 当前游戏是否被订阅。
 * @param webUrl 网页详情链接。
 * @param seoDescription SEO描述。
 */
data class GameDetailsData(
    val screenshot: String,
    val detailedIntroduction: String,
    val relatedCollections: Map<String, List<GameItemData>>?,
    val language: String,
    val developer: String,
    val otherVersions: List<GameItemData>?,
    val sameSeries: List<GameItemData>?,
    val recommend: List<GameItemData>?,
    val isCollected: Boolean,
    val isSubscribe: Boolean,
    val webUrl: String,
    val seoDescription: String
)
