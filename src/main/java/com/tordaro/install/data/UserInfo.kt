/*
 * Holds a signed-in user's profile, session token and optional linked social accounts.
 */
package com.tordaro.install.data

data class UserInfo(
        val username: String,
        val phone: String?,
        val loadtime: String,
        val ip: String,
        val city: String,
        val nickname: String,
        val token: String,
        val qq: String? = null,
        val wechat: String? = null,
        val weibo: String? = null,
) {
    /**
     * Set when the object is created; being outside the constructor, it is left out of equals,
     * hashCode and copy, so a copy gets a fresh timestamp.
     */
    var lastLogin = System.currentTimeMillis()
}
