package app.wxlogin;

import androidx.annotation.NonNull;

import app.net.HttpClientHolder;
import e.d.a.j;
import e.d.a.r;
import e.d.a.s;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import x.a.q.b;

/**
 * 使用okhttp请求进行一些特定操作
 */
public class HttpClient {

    public j gson = new j();

    /**
     * Both callbacks run on OkHttp's worker thread, not the caller's.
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
                // A missing body is reported as failure so the callback always gets an outcome.
                if (response.body() == null) {
                    callback.onFailure(new IOException("response.body == null"));
                    return;
                }
                try {
                    // 检验返回结果是否正确
                    r json = b.N0(response.body().string()).a();
                    // A response counts as success only if it has an "openid" field. Both the
                    // token and userinfo responses carry it, so one check serves both steps.
                    // Without it, the body is treated as an error and its "errmsg" becomes the
                    // failure message.
                    if (json.a.c("openid") != null) {
                        // 输出对象
                        T t = gson.c(json, type);
                        callback.onSuccess(b.j1(type).cast(t));
                    } else {
                        String errMsg = json.d("errmsg").c();
                        callback.onFailure(new Exception(errMsg));
                    }
                } catch (s e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
