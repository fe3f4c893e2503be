package app.download;

import android.net.Uri;

public class UrlUtils {

    // The last path segment of a URL or path, without its query, URL-decoded.
    public static String getFileName(String urlOrPath) {
        String name = Uri.parse(urlOrPath).getLastPathSegment();
        return name == null ? "" : name;
    }
}
