package com.tordaro.install.data

/**
 * 游戏评论数据结构。
 * @param commentId 评论ID。
 * @param gameId 游戏ID。
 * @param time 评论发布时间戳。
 * @param content 评论内容。
 * @param replyCount 回复数量。
 * @param likeCount 点赞数量。
 * @param isLiked 当前用户是否已点赞此评论。
 * @param userInfo 发表评论的用户信息。
 * @param replyPreview 回复预览列表，可能为空。
 */
data class GameCommentData(
    val commentId: String,
    val gameId: String,
    val userInfo: SimpleUserInfo,
    val time: Long,
    val content: String,
    val replyCount: Int,
    var likeCount: Int,
    var isLiked: Boolean,
    val replyPreview: List<CommentReplyData>?
)
