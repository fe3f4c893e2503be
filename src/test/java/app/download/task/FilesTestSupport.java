/*
 * Prepares Robolectric storage for the install tests and drives MainActivity's local-files list.
 * setUpStorage must run first. It starts the backend server, adds an external directory, empties
 * the shared media list and FileProvider's root cache, registers FakeMediaStore under the "media"
 * authority and grants the storage permissions. file and zip then write packages under Download/
 * and append them to media, which FakeMediaStore reports back when the app queries for package
 * files. start opens MainActivity with the privacy flag set, rows waits for the scan and reads the
 * adapter titles, row and click reach and press single entries, and tearDown stops the server.
 */
package app.download.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import app.game.ui.GamePackageAdapter;

import com.tordaro.install.R;
import com.tordaro.install.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Storage with a MediaStore that indexes the files a test makes, and the local-files tab of MainActivity. */
public class FilesTestSupport {
    /**
     * Files written by file and zip, in creation order. The list is static and shared, so
     * setUpStorage clears it before each test, and FakeMediaStore reads it on each query.
     */
    public static final List<File> media = new ArrayList<>();

    /** MediaStore stand-in: answers the package-file query with the test's files. */
    public static class FakeMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds the cursor on the caller's own projection, so each row's five values must line up
         * with the columns the app asks for: an id counting from 1, the path, an empty string, the
         * size as text, and the name up to its last dot. Only a selection containing "%.xapk" gets
         * rows; any other query gets an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (selection != null && selection.contains("%.xapk")) {
                int id = 1;
                for (File f : media) {
                    // For "game.xapk" the title is "game"; for "demo.apk" it is "demo".
                    String title = f.getName().substring(0, f.getName().lastIndexOf('.'));
                    cursor.addRow(new Object[]{id++, f.getPath(), "", String.valueOf(f.length()), title});
                }
            }
            return cursor;
        }
        /**
         * The remaining provider methods answer null or 0, so an insert, delete or update changes
         * nothing and the list stays what the test wrote.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Set by setUpStorage and stopped by tearDown; tests use it between those two calls.
     */
    public static BackendServer server;

    /** Storage permission, the MediaStore stand-in and the backend stand-in (every HTTP call of the app goes there). */
    public static void setUpStorage() throws IOException {
        server = BackendServer.start();
        ShadowEnvironment.addExternalDir("sdcard");   // Environment.isExternalStorageManager() needs one (MainActivity)
        // Drops files listed by an earlier test in the same JVM, so the scan sees only this test's
        // files.
        media.clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();   // roots of an earlier test
        // Registers FakeMediaStore under authority "media", so queries the app sends to that
        // authority reach query above.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        Application app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions up front, so the app's permission checks pass during the
        // scan.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void tearDown() {
        server.stop();
    }

    /**
     * Writes size zero bytes to Download/name on external storage, creating the folder when it is
     * missing and overwriting an existing file. It then lists the file in media so the scan finds
     * it.
     */
    public static File file(String name, int size) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        media.add(f);
        return f;
    }

    /** A zip package with the given entries (each a few bytes). */
    public static File zip(String name, String... entries) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                // Each entry holds its own name in the platform default charset; for example,
                // "base.apk" holds 8 bytes.
                out.write(e.getBytes());
            }
        }
        media.add(f);
        return f;
    }

    /**
     * The flag is written with commit, which is synchronous, before the activity is built.
     * MainActivity therefore reads the intended value during setup(), which takes it through
     * create, start and resume.
     */
    public static MainActivity start(boolean privacyAccepted) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("SP_PRIVACY_KEY", privacyAccepted).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls up to 500 times. Each turn sleeps 10 ms of real time for background threads and
     * advances the main looper clock by 20 ms, so the wait lasts about 5 s of wall time at most.
     * It then asserts the condition, which fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the scan to finish (spinner hidden) and returns the titles of the list's rows. */
    public static List<String> rows(MainActivity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.pb_waiting).getVisibility() != View.VISIBLE);
        // An extra 100 ms of looper time lets posted list updates land before the adapter items
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> titles = new ArrayList<>();
        // Reads the adapter's items rather than the laid-out views, so rows off screen are counted
        // too.
        for (GamePackageAdapter.GameItem item : activity.categoryFragment.gameListAdapter.items) titles.add(item.title);
        return titles;
    }

    /** Clicks a button (of a dialog too: its click is a posted message). */
    public static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position must already be laid out, because findViewHolderForAdapterPosition gives null
     * otherwise. Callers therefore use it after rows(...) has let the list settle.
     */
    public static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.xrv_game_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
