/*
 * Holds a user's username and nickname, both as non-null strings.
 */
package com.tordaro.install.data

data class SimpleUserInfo(
    val username: String,
    val nickname: String
)
