package com.tordaro.install.data

/**
 * 服务器响应的统一数据结构。
 * @param status 请求状态。
 * @param msg 消息。
 * @param result 具体的数据内容，泛型，可以是任何类型。
 */
data class ApiResult<T>(
    val status: String,
    val msg: String,
    val result: T? = null
)
