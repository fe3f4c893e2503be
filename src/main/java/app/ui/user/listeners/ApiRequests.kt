/*
 * Sends form POSTs to the user API and turns the JSON replies into ApiResult objects with the
 * shared Gson instance. postForResult hands Gson a GenericApiType so the caller's class fills
 * ApiResult's type argument, while postTokens parses against the raw ApiResult class. Both run the
 * HTTP call on the calling thread, and both turn I/O or parse failures into the same fallback
 * result instead of throwing.
 */
@file:JvmName("ApiRequests")

package app.ui.user.listeners

import app.net.HttpClientHolder
import com.tordaro.install.data.ApiResult
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import okhttp3.ResponseBody
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

private const val API_URL = "https://api.example/app/app_user_api.php"

val gson = Gson()

/**
 * 执行POST请求并返回ApiResult对象
 *
 * @param params 请求参数
 * @param clazz 响应data字段对应的类
 * @return 封装好的ApiResult对象
 */
fun <T> postForResult(params: Map<String, String?>, clazz: Class<T>): ApiResult<T> {
    try {
        val body: ResponseBody? = HttpClientHolder.getInstance().post(API_URL, params).body
        // string() reads the whole body in one go; a null body skips straight to the fallback
        // result.
        val jsonString = body?.string()
        if (jsonString != null) {

            val jsonElement: JsonElement = JsonParser.parseString(jsonString)
            // A reply that is valid JSON but not an object throws IllegalStateException here,
            // which the catch below turns into the fallback.
            val jsonObject = jsonElement.getAsJsonObject()
            // A reply without a msg key falls through to the fallback instead of producing an
            // ApiResult.
            if (jsonObject.get("msg") != null) {
                return gson.fromJson<ApiResult<T>>(jsonObject, GenericApiType(clazz))
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
    } catch (e: IllegalStateException) {
        e.printStackTrace()
    }
    return ApiResult<T>("0", "网络连接错误")
}

// 创建一个表示泛型类型的Type
class GenericApiType(val elementClass: Class<*>) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(elementClass)
    }

    override fun getRawType(): Type {
        return ApiResult::class.java
    }

    override fun getOwnerType(): Type? {
        return null
    }
}

fun postTokens(userToken: String, umToken: String): ApiResult<Any> {
    val params: MutableMap<String, String> = HashMap(4)
    params["usertoken"] = userToken
    params["ymtoken"] = umToken
    try {
        val body: ResponseBody? = HttpClientHolder.getInstance().post("https://api.example/app/app_ymtoken_api.php", params).body
        val jsonString: String? = body?.string()
        if (jsonString != null) {
            // This is parsed against the raw class, so fields of the type argument come back as
            // Gson's generic map, list or primitive values, and no msg check is made here.
            return gson.fromJson(jsonString, ApiResult::class.java) as ApiResult<Any>
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
    } catch (e: IllegalStateException) {
        e.printStackTrace()
    }
    return ApiResult<Any>("0", "网络连接错误")
}
