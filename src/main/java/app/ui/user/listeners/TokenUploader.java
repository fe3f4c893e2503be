/*
 * Uploads the stored token together with a user token and records success in SharedPreferences, so
 * a token equal to the saved value is skipped on later calls. The request runs on the shared
 * network pool, which is created lazily under a lock. On failure, while retryCount is below 3, it
 * sleeps ten seconds and calls uploadToken again from the pool thread. The context is held weakly,
 * and contextRef and token must be set on the singleton before any upload is attempted.
 */
package app.ui.user.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.thread.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class TokenUploader {

    public String token;

    /**
     * Counts failed responses across all calls on the singleton and is never reset here.
     */
    public int retryCount;

    public WeakReference<Context> contextRef;

    /**
     * Created eagerly when the class loads, and shared by every caller.
     */
    public static TokenUploader instance = new TokenUploader();

    public void uploadToken(String userToken) {

        // Context 不为空，token 不为空，userToken 不为空
        if (null != contextRef && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userToken)) {

            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            SharedPreferences preferences = context.getSharedPreferences("SP_NAME_UM_TOKEN", Context.MODE_PRIVATE);
            String spToken = preferences.getString("SP_KEY_UM_TOKEN", null);
            if (token.equals(spToken)) {
                // already upload token
                return;
            }

            Runnable runnable = () -> {
                // Only a status of "1" counts as success; that stores the token so later calls
                // return early.
                if ("1".equals(ApiRequests.postTokens(userToken, token).getStatus())) {
                    SharedPreferences preferences1 = context.getSharedPreferences("SP_NAME_UM_TOKEN", Context.MODE_PRIVATE);
                    preferences1.edit().putString("SP_KEY_UM_TOKEN", token).apply();
                } else {
                    // Retries happen while the counter is 0, 1 or 2, each one after a ten second
                    // sleep on the worker thread.
                    if (retryCount < 3) {
                        try {
                            Thread.sleep(10 * 1000);
                            uploadToken(userToken);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    retryCount++;
                }
            };
            // lazily create the shared pool
            if (ThreadPools.netPool == null) {
                // The second null check inside the lock stops two threads from both creating the
                // pool.
                synchronized (ThreadPools.class) {
                    if (ThreadPools.netPool == null) {
                        ThreadPools.netPool = Executors.newScheduledThreadPool(64, ThreadPools::newNetThread);
                    }
                }
            }
            ThreadPools.netPool.execute(runnable);
        }
    }
}
