package app.download;

import android.net.Uri;

public class DownloadManager2 {

    // The last path segment of a URL or path, without its query, URL-decoded.
    public static String getFileName(String urlOrPath) {
        String name = Uri.parse(urlOrPath).getLastPathSegment();
        return name == null ? "" : name;
    }
}
