/*
 * Wraps the comment and game-action HTTP endpoints. One GET fetches a page of comments, and four
 * POST calls send form parameters whose action field selects collection, comment, like or
 * subscribe. Each POST returns the server's JSON parsed as ApiResult. It returns an ApiResult with
 * code "0" and a connection-error message when the body is empty or anything throws. All calls
 * share one lazily created Gson instance.
 */
package app.home

import app.net.HttpClientHolder
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.tordaro.install.data.ApiResult
import com.tordaro.install.data.GameCommentData
import java.util.HashMap

object CommentRepository {

    // 延迟初始化 Gson
    private val gsonLazy by lazy {
        // lazy uses synchronized initialization by default, so concurrent first calls still get
        // one instance.
        Gson()
    }

    // 获取评论列表，成功返回 List<GameCommentData>，失败返回 null
    fun fetchComments(gameId: String, page: Int, token: String?): List<GameCommentData>? {
        try {
            // For gameId "42", page 2 and no token, the query is ?gameid=42&page=2. Values are
            // appended exactly as given.
            val url = buildString {
                append("https://api.gamehub.example/app/app_getcomments_api.php")
                append("?gameid=").append(gameId)
                append("&page=").append(page)
                if (!token.isNullOrEmpty()) {
                    append("&token=").append(token)
                }
            }

            val response = HttpClientHolder.getInstance().get(url)
            val text = response.body?.string()

            // A null or empty body falls through to return null, the same result as a failure.
            if (!text.isNullOrEmpty()) {
                val jsonElement = JsonParser.parseString(text)
                // asJsonObject throws when the body is not a JSON object, and the catch below
                // turns that into null.
                val jsonObj = jsonElement.asJsonObject
                val commentData = jsonObj.get("CommentData")

                // The TypeToken keeps the List element type, so Gson builds GameCommentData
                // objects rather than generic maps.
                return gson().fromJson(
                    commentData,
                    object : TypeToken<List<GameCommentData>>() {}.type
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // 收藏游戏
    fun collectGame(token: String, gameId: String): ApiResult<*> {
        // Every POST method here sends to the same endpoint, and only the action entry and target
        // keys tell them apart.
        val params = HashMap<String, String>()
        params["action"] = "collection"
        params["token"] = token
        params["gameid"] = gameId

        return try {
            val response = HttpClientHolder.getInstance().post(
                "https://api.gamehub.example/app/app_comments_api.php",
                params
            )
            val text = response.body?.string()
            if (!text.isNullOrEmpty()) {
                gson().fromJson(text, ApiResult::class.java)
            } else {
                // Empty responses get the same code and message as exceptions, so callers cannot
                // tell the two apart.
                ApiResult<Any>("0", "网络连接错误")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult<Any>("0", "网络连接错误")
        }
    }

    // 发表评论 / 回复
    fun postComment(
        token: String,
        sourceId: String,
        pid: String,
        content: String,
        towho: String?
    ): ApiResult<*> {
        val params = HashMap<String, String>()
        params["action"] = "comments"
        params["token"] = token
        params["sourceid"] = sourceId
        params["pid"] = pid
        params["comments"] = content
        // A null towho leaves the field out of the form entirely.
        if (towho != null) {
            params["towho"] = towho
        }

        return try {
            val response = HttpClientHolder.getInstance().post(
                "https://api.gamehub.example/app/app_comments_api.php",
                params
            )
            val text = response.body?.string()
            if (!text.isNullOrEmpty()) {
                gson().fromJson(text, ApiResult::class.java)
            } else {
                ApiResult<Any>("0", "网络连接错误")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult<Any>("0", "网络连接错误")
        }
    }

    // 点赞评论
    fun likeComment(token: String, commentId: String): ApiResult<*> {
        // Unlike the other actions, this one keys the target by commentsid rather than gameid.
        val params = HashMap<String, String>()
        params["action"] = "like"
        params["token"] = token
        params["commentsid"] = commentId

        return try {
            val response = HttpClientHolder.getInstance().post(
                "https://api.gamehub.example/app/app_comments_api.php",
                params
            )
            val text = response.body?.string()
            if (!text.isNullOrEmpty()) {
                gson().fromJson(text, ApiResult::class.java)
            } else {
                ApiResult<Any>("0", "网络连接错误")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult<Any>("0", "网络连接错误")
        }
    }

    // 关注游戏
    fun subscribeGame(token: String, gameId: String): ApiResult<*> {
        // Same request shape as collectGame, differing only in the action value.
        val params = HashMap<String, String>()
        params["action"] = "subscribe"
        params["token"] = token
        params["gameid"] = gameId

        return try {
            val response = HttpClientHolder.getInstance().post(
                "https://api.gamehub.example/app/app_comments_api.php",
                params
            )
            val text = response.body?.string()
            if (!text.isNullOrEmpty()) {
                gson().fromJson(text, ApiResult::class.java)
            } else {
                ApiResult<Any>("0", "网络连接错误")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult<Any>("0", "网络连接错误")
        }
    }

    // 提供内部使用的 Gson 实例
    fun gson(): Gson = gsonLazy
}
