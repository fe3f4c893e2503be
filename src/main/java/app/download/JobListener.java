/*
 * Callbacks for one download's start, progress, finish and failure, each given the download URL.
 */
package app.download;

public interface JobListener {
    void onStart(String url);
    void onFinish(String url);
    void onProgress(String url, long downloaded, float progress);
    void onError(String url, String message);
}
