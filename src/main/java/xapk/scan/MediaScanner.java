/*
 * Scans MediaStore in the background by running four MediaQueryRunnable queries, types 0 to 3, on
 * a three-thread pool, all adding to one list. doInBackground waits until the pool has terminated
 * and returns that list. onPostExecute then hands it to the listener on the UI thread. The list
 * order depends on which query finishes first.
 */
package xapk.scan;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaScanner extends AsyncTask {
    public List<Runnable> pendingTasks = new ArrayList<>();
    public final String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.TITLE};
    /**
     * MediaQueryRunnable keeps only rows whose path ends with one of these, compared
     * case-sensitively.
     */
    public String[] extensions = new String[]{".xapk", ".apk", ".zip", ".obb", ".apkm", ".apks", ".apkb"};
    public final Context context;
    public final ScanListener<MediaFile> listener;

    public MediaScanner(Context context, ScanListener<MediaFile> scanListener) {
        this.context = context;
        this.listener = scanListener;
    }

    @Override
    public Object doInBackground(Object[] voidArr) {
        ArrayList medias = new ArrayList();
        for (int i = 0; i < 4; i++) {
            pendingTasks.add(
                    new MediaQueryRunnable(this, medias, i));
        }
        // Three threads serve four queries, so the last query starts when a thread frees up.
        ExecutorService s = Executors.newFixedThreadPool(3);
        Iterator<Runnable> pendingTasksIterator = pendingTasks.iterator();
        while (pendingTasksIterator.hasNext()) {
            Runnable runnable = pendingTasksIterator.next();
            s.execute(runnable);
        }
        s.shutdown();
        // wait until every query has finished
        while (!s.isTerminated()) {
        }
        return medias;
    }

    @Override
    public void onPostExecute(Object results) {
        List results2 = (List) results;
        super.onPostExecute(results2);
        // With no listener the results are dropped.
        if (this.listener != null) {
            this.listener.onScanned(results2);
        }
    }

    public interface ScanListener<D> {
        void onScanned(List<MediaFile> list);
    }
}
