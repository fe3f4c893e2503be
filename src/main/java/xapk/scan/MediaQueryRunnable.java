/*
 * Runs one MediaStore query chosen by type and appends the matching rows, as MediaFile objects, to
 * a list shared with the other queries of one scan. Type 0 matches documents by MIME type, 1
 * matches package and archive files by path suffix, 2 matches mp4 video and 3 matches mp3 or ogg
 * audio. Whatever the type, a row is kept only when its path ends with one of scanner.extensions.
 */
package xapk.scan;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;

public class MediaQueryRunnable implements Runnable {
    public final MediaScanner scanner;
    public final ArrayList results;
    /**
     * Values other than 0 to 3 leave the selection null, so the whole external Files table is
     * queried.
     */
    public final int type;

    public MediaQueryRunnable(MediaScanner scanner, ArrayList results, int type) {
        this.scanner = scanner;
        this.results = results;
        this.type = type;
    }

    @Override
    public void run() {
        // Types 0 and 1 query this general Files table; 2 and 3 switch to the video and audio
        // tables.
        Uri uri = MediaStore.Files.getContentUri("external");
        String seln = null;
        String[] args = null;
        if (type == 0) {
            seln = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";
            args = new String[]{"text/html", "application/msword", "application/pdf", "text/plain"};
        } else if (type == 1) {
            // package and archive files outside Android/, except the QQ received files folder
            String path1 = Environment.getExternalStorageDirectory() + "/Android";
            String path2 = path1 + "/data/com.tencent.mobileqq/Tencent/QQfile_recv";
            // With the storage root at /storage/emulated/0, /storage/emulated/0/Download/g.xapk
            // matches while /storage/emulated/0/Android/obb/g.obb does not. The paths go into the
            // SQL text itself, not into bound arguments.
            seln = "((_data LIKE '%.xls' or "
                                    + "_data LIKE '%.docx' or _data LIKE '%.apk' or _data LIKE '%.xapk' or _data LIKE '%.apkm' or _data LIKE '%.apkb' "
                                    + "or _data LIKE '%.apks' or _data LIKE '%.xlsx' or _data LIKE '%.obb' or _data LIKE '%.zip' or _data LIKE '%.rar')"
                                    + " and (_data NOT LIKE '"
                                    + path1
                                    + "/%' or "
                                    + "_data"
                                    + " LIKE '" + path2 + "/%'))";
        } else if (type == 2) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            seln = MediaStore.Video.Media.MIME_TYPE + " = ?";
            args = new String[]{"video/mp4"};
        } else if (type == 3) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            seln = MediaStore.Audio.Media.MIME_TYPE + " = ? or " + MediaStore.Audio.Media.MIME_TYPE + " = ?";
            args = new String[]{"audio/mpeg", "audio/ogg"};
        }
        ArrayList newList = new ArrayList();
        // Newest files come first. A null cursor leaves newList empty, so nothing is added.
        Cursor cursor = scanner.context.getContentResolver().query(uri, scanner.projection, seln, args, "date_added DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                String extension = null;
                int i = 0;
                int length = scanner.extensions.length;
                // endsWith is case-sensitive, and the first listed extension that matches wins.
                // For example, "/sdcard/a.apks" yields "apks" once the dot is dropped, while
                // "A.APK" matches none and the row is skipped.
                while (path != null && i < length) {
                    String ext = scanner.extensions[i];
                    if (!path.endsWith(ext)) {
                        i++;
                    } else {
                        extension = ext.substring(1);
                        break;
                    }
                }
                if (path != null && extension != null) {
                    MediaFile file = new MediaFile(id, title, path);
                    file.extension = extension;
                    // A null or empty MIME type is stored as "", so mimeType is never null for
                    // files built here.
                    String mediaType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    if (!(mediaType == null || TextUtils.isEmpty(mediaType))) {
                        file.mimeType = mediaType;
                    } else {
                        file.mimeType = "";
                    }
                    file.size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                    if (!newList.contains(file)) {
                        newList.add(file);
                    }
                }
            }
            cursor.close();
        }
        // Several runnables add to this same list from pool threads, one at a time.
        synchronized (results) {
            results.addAll(newList);
        }
    }
}
