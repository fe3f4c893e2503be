/*
 * Sends an asynchronous GET through the shared OkHttp client and turns the JSON reply into a typed
 * result for a ResultCallback. A reply counts as success only when it has an "openid" field.
 * Otherwise its "errmsg" text becomes the failure. OkHttp runs these callbacks on a background
 * thread, so callers must switch to the UI thread before touching views.
 */
package app.wxlogin;

import androidx.annotation.NonNull;

import app.net.HttpClientHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.internal.Primitives;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 使用okhttp请求进行一些特定操作
 */
public class HttpClient {

    /**
     * One Gson instance is shared by every parse made through this client.
     */
    public Gson gson = new Gson();

    /**
     * Returns at once; the outcome reaches the callback later through onSuccess or onFailure.
     */
    public final <T> void fetchJson(String url, ResultCallback<T> callback, Class<T> type) {
        HttpClientHolder holder = HttpClientHolder.getInstance();
        Request request = new Request.Builder().url(url).get().build();
        holder.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A missing body is reported as an IOException, like a network failure.
                if (response.body() == null) {
                    callback.onFailure(new IOException("response.body == null"));
                    return;
                }
                try {
                    // 检验返回结果是否正确
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // The presence of "openid" is the success test for both the token and the
                    // user-info requests in this package.
                    if (json.get("openid") != null) {
                        // 输出对象
                        T t = gson.fromJson(json, type);
                        // Primitives.wrap maps a primitive class to its wrapper so that cast
                        // works; bean classes pass through unchanged.
                        callback.onSuccess(Primitives.wrap(type).cast(t));
                    } else {
                        String errMsg = json.get("errmsg").getAsString();
                        callback.onFailure(new Exception(errMsg));
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
