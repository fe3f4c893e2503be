/*
 * Keeps one shared registry of download tasks keyed by their URL. enqueue builds a FilePoint from
 * the URL, a target directory and a key from buildKey, stores a new DownloadTask and cancels any
 * task it replaces. start later finds tasks by that same URL and restarts them. getInstance
 * creates the shared instance lazily.
 */
package app.download;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

public class DownloadTaskManager {

    /**
     * volatile lets the double-checked null test in getInstance see a fully built instance from
     * any thread.
     */
    public static volatile DownloadTaskManager instance;

    public String downloadDir;

    public Map<String, DownloadTask> jobs = new HashMap<>();

    public static String buildKey(String str) {
        int lastIndexOf = str.lastIndexOf("id=");
        int indexOf = str.indexOf("?");
        int lastIndexOf2 = str.lastIndexOf("/");
        String str2 = "";
        String substring;
        if (indexOf > lastIndexOf2) {
            substring = str.substring(lastIndexOf2 + 1, indexOf);
            if (lastIndexOf != -1) {
                str2 = str.substring(lastIndexOf + 3);
            }
        }
        else {
            substring = str.substring(lastIndexOf2 + 1);
        }
        return str2 + "_" + substring;
    }

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    public void enqueue(String str, DownloadListener downloadListener) {
        String str2;
        String sb = null;
        if (TextUtils.isEmpty(null)) {
            if (TextUtils.isEmpty(this.downloadDir)) {
                // The directory is computed once, under the external storage root, and reused by
                // later calls.
                this.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xapkinstall" + File.separator;
            }
            str2 = this.downloadDir;
        }
        else {
            str2 = null;
        }
        String key = TextUtils.isEmpty(null) ? buildKey(str) : sb;

        // Jobs are keyed by the full URL, not by buildKey, so start must be given URLs. A task
        // the URL already had is stopped, so that one task at a time writes its file.
        DownloadTask old = this.jobs.put(str, new DownloadTask(new FilePoint(str, str2, key), downloadListener));
        if (old != null) {
            old.cancelAll();
        }
    }

    /**
     * URLs never passed to enqueue are skipped. Locking on the task keeps two start calls on one
     * task from interleaving.
     */
    public void start(String... strArr) {
        for (String key : strArr) {
            if (this.jobs.containsKey(key)) {
                DownloadTask task = this.jobs.get(key);
                synchronized (task) {
                    // a still running job is cancelled before a new one is launched
                    if (task.startJob != null) {
                        if (task.startJob.isActive()) {
                            task.startJob.cancel((CancellationException) null);
                        }
                    }
                    task.start();
                }
            }
        }
    }
}
