package com.tordaro.install.data

/**
 * 评论回复数据结构。
 * @param replyId 回复ID。
 * @param commentId 评论ID。
 * @param gameId 游戏ID。
 * @param time 回复发布时间戳。
 * @param content 回复内容。
 * @param userInfo 发表回复的用户信息。
 */
data class CommentReplyData(
    val replyId: String,
    val commentId: String,
    val gameId: String,
    val userInfo: SimpleUserInfo,
    val time: Long,
    val content: String,
    val replyTo: SimpleUserInfo?
)
