/*
 * Fetches a remote XML config, decides whether it names a newer app version, and on confirmation
 * downloads and installs the update. Building an UpdateChecker immediately queues fetchConfig on
 * the shared network pool. fetchConfig reads the body with readStream and fills versionInfo
 * through parseConfig, then hops to the main thread to run checkUpdate, which reports to the
 * UpdateCallback. startDownload, reached through onConfirmUpdate, shows a progress notification
 * and hands the file to the installer once the download manager renames it. versionInfo is written
 * on the network thread and read afterwards on the main thread.
 */
package app.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.tordaro.install.R;

import app.download.DownloadListener;
import app.download.DownloadTaskManager;
import app.install.XapkInstaller;
import app.net.HttpClientHolder;
import app.net.GameUtils;
import app.thread.ThreadPools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker {

    /**
     * Filled in by parseConfig; any tag missing from the config leaves the VersionInfo default in
     * place.
     */
    public final VersionInfo versionInfo = new VersionInfo();

    /**
     * Receives the result on the main thread after a 200 response; it is not called when the
     * request throws IOException or returns another status.
     */
    public final UpdateCallback listener;

    public UpdateChecker(UpdateCallback listener) {
        this.listener = listener;

        // Double-checked lazy creation of the shared network pool, with 64 core threads named by
        // newNetThread; the ThreadPools.class lock keeps concurrent checkers from building two
        // pools.
        if (ThreadPools.netPool == null) {
            synchronized (ThreadPools.class) {
                if (ThreadPools.netPool == null) {
                    ThreadPools.netPool = Executors.newScheduledThreadPool(64, ThreadPools::newNetThread);
                }
            }
        }
        // The request starts during construction, so the listener passed in must be ready to
        // receive the result.
        ThreadPools.netPool.execute(this::fetchConfig);
    }

    /**
     * Its (DialogInterface, int) signature matches DialogInterface.OnClickListener, so it can be
     * passed as a method reference.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public final void checkUpdate() {
        String[] serverVersionParts = versionInfo.version.split("\\.");
        // 与当前版本 3.1.6 比较
        String[] appVersionParts = "3.1.6".split("\\.");

        int result = 0;

        // Only the parts both versions share are compared here; any extra parts are handled by the
        // length check below.
        for (int i = 0, length = Math.min(serverVersionParts.length, appVersionParts.length); i < length; i++) {
            int serverVersion = Integer.parseInt(serverVersionParts[i]);
            int appVersion = Integer.parseInt(appVersionParts[i]);

            if (serverVersion > appVersion) {
                result = 1;
                break;
            } else if (serverVersion < appVersion) {
                result = 2;
                break;
            }
        }

        // Extra server parts after an equal prefix count as newer. Extra app parts leave the
        // result at 0, which is reported as not newer.
        if (result == 0 && serverVersionParts.length > appVersionParts.length) {
            result = 1;
        }

        listener.onCheckResult(this, versionInfo, result == 1);
    }

    /**
     * Runs on a netPool thread. A 200 response is parsed and reported. For codes of 400 and above,
     * the error body is logged. Other codes produce no callback. IOExceptions are printed and end
     * the check.
     */
    public void fetchConfig() {
        try {
            URL url = new URL(HttpClientHolder.rewrite("https://update.example/apps/config.xml"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("GET");
            final int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                String response = readStream(conn.getInputStream());
                parseConfig(response);
                // Creates the main-thread Handler before the Executor that posts through it, under
                // the same lock used for netPool; checkUpdate then runs on the main thread, so the
                // listener can touch the UI.
                if (ThreadPools.mainExecutor == null) {
                    synchronized (ThreadPools.class) {
                        if (ThreadPools.mainExecutor == null) {
                            ThreadPools.mainHandler = new Handler(Looper.getMainLooper());
                            ThreadPools.mainExecutor = ThreadPools::postToMainThread;
                        }
                    }
                }
                ThreadPools.mainExecutor.execute(this::checkUpdate);
            } else if (responseCode >= 400) {
                String error = readStream(conn.getErrorStream());
                Log.e("e", error);
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog before starting the download from the given activity.
     */
    public void onConfirmUpdate(@NonNull Activity context, DialogInterface dialog, int which) {
        dialog.dismiss();
        startDownload(context);
    }

    /**
     * Walks the pull-parser events and, for each start tag with a known name, reads its text with
     * nextText, which also advances to the matching end tag. Tags are matched by name alone at any
     * depth, so a repeated tag overwrites the earlier value. Parse and IO errors are printed, and
     * fields read before the error keep their new values.
     */
    public final void parseConfig(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for non-tag events, which is why the switch only runs for
                // START_TAG.
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    switch (tagName) {
                        case "version":
                            versionInfo.version = parser.nextText();
                            break;
                        case "name":
                            versionInfo.appName = parser.nextText();
                            break;
                        case "vname":
                            // 读取后不保存
                            parser.nextText();
                            break;
                        case "message":
                            versionInfo.message = parser.nextText();
                            break;
                        case "url":
                            versionInfo.url = parser.nextText();
                            break;
                        case "utype":
                            versionInfo.updateType = Integer.parseInt(parser.nextText());
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator between them. Bytes
     * are decoded with the platform default charset.
     */
    public final String readStream(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * Shows a toast and a progress notification, then queues the download and starts it; the same
     * URL string serves as the task key for both enqueue and start.
     */
    public void startDownload(@NonNull Activity activity) {
        Toast.makeText(activity, "开始下载更新...", Toast.LENGTH_SHORT).show();
        // Plain concatenation, so url must already end with whatever separator the server expects
        // before appName.
        String url = versionInfo.url + versionInfo.appName;

        Notification.Builder mNotificationBuilder = new Notification.Builder(activity)
                .setContentTitle("正在下载更新")
                .setContentText("正在开始下载")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        // Notification channels exist only from Android O, so older versions use the builder
        // without a channel id. The channel's sound is off, and setOnlyAlertOnce stops repeated
        // progress updates from alerting again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "CHANNEL_100";
            String channelName = "123";
            int channelLevel = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelLevel);
            notificationChannel.setDescription(activity.getString(R.string.app_name));
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            mNotificationBuilder.setChannelId(channelId);
        }
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        // Id 100 is shared by every progress refresh and by the cancel in onRename, so all of them
        // act on this one notification.
        notificationManager.notify(100, mNotificationBuilder.build());
        DownloadTaskManager.getInstance().enqueue(url, new DownloadListener() {
            // Time of the last notification refresh, used to throttle onProgress.
            public long lastUpdate = System.currentTimeMillis();

            @Override
            public void onStart(@NotNull String key) {

            }

            @Override
            public void onProgress(@NotNull String key, long totalSize, long loadedSize) {
                long now = System.currentTimeMillis();
                // Refreshes at most once every 500 ms; progress calls inside that window are
                // dropped.
                if (now - lastUpdate < 500) {
                    return;
                }
                // Fraction done: for example, 512 of 2048 bytes gives 0.25, shown as 25 out of 100
                // along with both formatted sizes.
                float progress = (float) ((double) loadedSize / totalSize);
                mNotificationBuilder
                        .setProgress(100, (int) (progress * 100), false)
                        .setContentText(String.format("%s / %s", GameUtils.formatSize(progress * totalSize), GameUtils.formatSize((float) totalSize)));
                notificationManager.notify(100, mNotificationBuilder.build());
                lastUpdate = System.currentTimeMillis();
            }

            @Override
            public void onError(@NotNull String key, @NotNull Exception error) {

            }

            @Override
            public void onFinish(@NotNull String key) {

            }

            // Receives the final file path in key, clears the progress notification, starts
            // installing that file and finishes the activity.
            @Override
            public void onRename(@NotNull String from, @NotNull String key) {
                notificationManager.cancel(100);
                XapkInstaller.install(activity, new File(key));
                activity.finish();
            }
        });
        DownloadTaskManager.getInstance().start(url);
    }

    public interface UpdateCallback {
        void onCheckResult(UpdateChecker checker, VersionInfo versionInfo, boolean result);
    }
}
