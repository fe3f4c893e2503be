package app.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttp client. With the system property "app.server" set, every request goes to that origin,
 * path and query kept.
 */
public class HttpClientHolder {

    /**
     * Created eagerly, so every caller shares one client and connection pool.
     */
    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    public final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(rewrite(chain.request().url())).build()))
            .build();

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public static String rewrite(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        // A URL OkHttp cannot parse is returned unchanged.
        return parsed == null ? url : rewrite(parsed).toString();
    }

    private static HttpUrl rewrite(HttpUrl url) {
        // Read on each request, so setting the property affects later calls without a new client.
        String server = System.getProperty("app.server");
        HttpUrl origin = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (origin == null) return url;
        // Only scheme, host and port change. A server value without a port gets the scheme
        // default, e.g. 443 for https.
        return url.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }

    public Response get(String url) throws IOException {
        // Synchronous; the caller must close the returned Response.
        return client.newCall(new Request.Builder().url(url).get().build()).execute();
    }

    public Response post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with null values are left out of the form.
            if (e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        return client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
    }

    public Response requestRange(String url, long start, long end) throws IOException {
        // Both ends are inclusive: start 0, end 1023 asks for 1024 bytes.
        return client.newCall(new Request.Builder().url(url).header("Range", "bytes=" + start + "-" + end).build()).execute();
    }
}
