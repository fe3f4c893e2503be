package app.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import okhttp3.Response;

// GETs requestUrl (or params, the click-statistics URL of type 7) and posts the body to the handler
// as message `what` with Bundle "json"; an empty text means a network error.
public class SearchTask implements Runnable {
    public Handler handler;
    public int what;
    public int type;
    public String requestUrl;
    public String params;

    public SearchTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        String json = "";
        // params is used only when requestUrl is null.
        try (Response response = HttpClientHolder.getInstance().get(requestUrl != null ? requestUrl : params)) {
            // A non-2xx status leaves json empty, the same as a failed request.
            if (response.isSuccessful()) {
                json = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a handler the result is dropped; with one, a message is sent even on failure.
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            Bundle bundle = new Bundle();
            bundle.putString("json", json);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
