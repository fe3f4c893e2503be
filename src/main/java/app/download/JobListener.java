package app.download;

/**
 * Callbacks for a download identified by a string.
 */
public interface JobListener {
    void onStart(String str);
    void onFinish(String str);
    void onProgress(String str, long j, float f);
    void onError(String str, String str2);
}
