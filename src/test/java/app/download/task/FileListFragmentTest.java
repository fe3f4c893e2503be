/*
 * Drives MainActivity's file tab end to end under Robolectric. It covers privacy consent and
 * refusal, scanning by package type, rescans, sorting, the type panel, swipe-to-delete, view
 * re-creation and the download badge. Files are made in setUp's storage through FilesTestSupport,
 * the activity comes from start, and rows gives the listed names. Each test acts through clicks,
 * touches or the application handler and idles the main looper before asserting.
 */
package app.download.task;

import static app.download.task.FilesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordaro.install.MyApplication;
import com.tordaro.install.R;
import com.tordaro.install.data.downloaddata;
import com.tordaro.install.ui.MainActivity;
import com.tordaro.install.ui.install.DownloadTasksActivity;
import com.tordaro.install.ui.install.GameSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    @Before
    public void setUp() throws Exception {
        setUpStorage();
    }

    @After
    public void after() {
        tearDown();
    }

    private static FileListFragment tab(MainActivity activity) {
        // The file tab is the fragment held as categoryFragment.
        return activity.categoryFragment;
    }

    private static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Center horizontally, 80% down: a view at (0, 100) in the window, 200 by 50, is touched
        // at (100, 140). Sending the touch through the activity lets it reach whatever view lies
        // at that point.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so work posted by the tap has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the row views the list shows, once its animations have ended. */
    private static List<String> onScreen(MainActivity activity) {
        // Reads the attached child views rather than the adapter's data; children without a title
        // view are skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.xrv_game_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void privacyConsentStartsScanUpdateCheckAndParkedDownload() throws Exception {
        zip("星际.xapk", "base.apk");
        String url = "https://api.example/files/starexplore.apk";
        Intent deepLink = new Intent().putExtra("name", "星际探险").putExtra("downurl", url).putExtra("filesize", "12MB");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, deepLink).setup().get();
        // The dialog may come up after setup returns, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("隐私政策"));
        // Before consent nothing is scanned, and the deep link's download is parked on the
        // activity.
        assertTrue(rows(activity).isEmpty());
        assertNotNull(activity.pendingDownload);

        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(activity.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).getBoolean("SP_PRIVACY_KEY", false));
        // Consent saved the flag, listed the archive without its extension and turned the parked
        // download into a task.
        assertEquals(Arrays.asList("星际"), rows(activity));
        assertNotNull(DownloadTaskManager.instance.findByUrl(url));
        // the stand-in's config.xml offers 3.2.0 > 3.1.6
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        // The update check ends in a second dialog whose title carries the offered version.
        assertEquals("发现新版本 v3.2.0", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void privacyRefusalClosesTheApp() throws Exception {
        MainActivity activity = start(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Refusing finishes the activity and leaves the consent flag unset.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).getBoolean("SP_PRIVACY_KEY", false));
    }

    @Test
    public void scanListsPackagesAndRescans() throws Exception {
        // Three candidates: an xapk, a zip, and a plain apk whose label and version come from info
        // registered on the shadow PackageManager for its path.
        zip("像素农场.xapk", "com.farm.apk", "icon.png");
        zip("notes.zip", "readme.txt");
        File apk = file("tool.apk", 2048);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tool";
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tool";
        info.applicationInfo.nonLocalizedLabel = "工具";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        MainActivity activity = start(true);

        // The tab starts on xapk: only that archive is listed, by name without its extension, and
        // with no package info its version reads as unknown.
        assertEquals(Arrays.asList("像素农场"), rows(activity));
        View row = row(activity, 0);
        assertEquals("格式：xapk", ((TextView) row.findViewById(R.id.info)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.size)).getText().toString().startsWith("大小："));
        assertEquals("版本：未知", ((TextView) row.findViewById(R.id.tag)).getText().toString());
        assertEquals("安装", ((TextView) row.findViewById(R.id.actionText)).getText().toString());

        activity.findViewById(R.id.rb_apk).performClick();
        // The apk is listed by its label, not its file name.
        assertEquals(Arrays.asList("工具"), rows(activity));
        assertEquals("版本：1.2", ((TextView) row(activity, 0).findViewById(R.id.tag)).getText().toString());
        activity.findViewById(R.id.rb_zip).performClick();
        assertTrue(rows(activity).isEmpty());   // a zip without an apk inside is no package

        activity.findViewById(R.id.rb_xapk).performClick();
        // After a new archive appears, message 1 on the application's handler makes the list scan
        // again.
        zip("龙之谷.xapk", "base.apk");
        ((MyApplication) activity.getApplication()).handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(activity).size());

        zip("极速.xapk", "base.apk");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srl_game_list);
        // The pull-to-refresh listener is private in SwipeRefreshLayout, so it is read from
        // mListener by reflection and called as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void sortFlipsAndTypePanelOpensAndCloses() throws Exception {
        file("b.xapk", 300);
        file("a.xapk", 100);
        file("中文.xapk", 200);
        MainActivity activity = start(true);
        assertEquals(Arrays.asList("a", "b", "中文"), rows(activity));
        activity.findViewById(R.id.ll_sort_by_name).performClick();
        // The first click on name reverses the starting order.
        assertEquals(Arrays.asList("中文", "b", "a"), rows(activity));
        activity.findViewById(R.id.ll_sort_by_size).performClick();
        // Size sorts ascending on the first click, so sizes 100, 200, 300 give a, 中文, b; the
        // second click reverses it.
        assertEquals(Arrays.asList("a", "中文", "b"), rows(activity));
        activity.findViewById(R.id.ll_sort_by_size).performClick();
        assertEquals(Arrays.asList("b", "中文", "a"), rows(activity));

        FileListFragment fragment = tab(activity);
        activity.findViewById(R.id.ll_select_type).performClick();
        assertTrue(fragment.selectTypeExpanded);
        // Waits for the panel to open before tapping inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(activity, activity.findViewById(R.id.rb_obb));   // a finger on the lower part of a type; choosing closes the panel
        assertFalse(fragment.selectTypeExpanded);
        assertEquals("OBB", ((TextView) activity.findViewById(R.id.tv_select_type)).getText().toString());
        // No obb file exists, so the OBB type lists nothing.
        assertTrue(rows(activity).isEmpty());

        activity.findViewById(R.id.ll_select_type).performClick();
        long now = SystemClock.uptimeMillis();
        // A touch far below the panel is not consumed, and it closes the panel.
        assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2000, 0)));
        assertFalse(fragment.selectTypeExpanded);
    }

    @Test
    public void swipeLeftDeletesTheFileForGood() throws Exception {
        File keep = file("keep.xapk", 100);
        File gone = file("gone.xapk", 200);
        MainActivity activity = start(true);
        // Size order puts gone, the larger file, at row 1.
        activity.findViewById(R.id.ll_sort_by_size).performClick();
        assertEquals(Arrays.asList("keep", "gone"), rows(activity));

        View row = row(activity, 1);
        long t = SystemClock.uptimeMillis();
        // Drags the row left from x 200 to 40 within 20 ms before its action button is clicked.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 10, 0));
        row.findViewById(R.id.actionButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除文件", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));

        // Only the chosen file leaves the disk, and it is gone from both the data and the attached
        // views.
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(Arrays.asList("keep"), rows(activity));
        assertEquals(Arrays.asList("keep"), onScreen(activity));
        activity.findViewById(R.id.ll_sort_by_time).performClick();
        activity.findViewById(R.id.rb_apk).performClick();
        activity.findViewById(R.id.rb_xapk).performClick();
        // Re-sorting, switching types and a rescan all keep it out, so the removal is not only in
        // the adapter.
        assertEquals(Arrays.asList("keep"), rows(activity));
        ((MyApplication) activity.getApplication()).handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("keep"), rows(activity));
    }

    @Test
    public void tabViewMadeAgainReusesItsAdapter() throws Exception {
        file("a.xapk", 100);
        MainActivity activity = start(true);
        FileListFragment fragment = tab(activity);
        // Detach and attach destroy and rebuild the fragment's view; the rebuilt view must show
        // the same rows.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(Arrays.asList("a"), rows(activity));
    }

    @Test
    public void badgeCountsTasksAndButtonsOpenDownloadsAndSearch() throws Exception {
        for (String name : new String[]{"a", "b"}) {
            downloaddata d = new downloaddata();
            d.name = name;
            d.downurl = "https://api.example/files/" + name + ".apk";
            // Tasks go straight into the store before the activity starts, so the badge counts
            // saved tasks.
            DownloadTaskManager.instance.taskStore.insert(d);
        }
        MainActivity activity = start(true);
        // The badge appears once the asynchronous load ends.
        waitFor(() -> activity.findViewById(R.id.tv_download_number).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_download_number)).getText().toString());

        activity.findViewById(R.id.rl_download).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadTasksActivity.class.getName(), started.getComponent().getClassName());
        // Each button starts one activity, read in order from the shadow's queue.
        activity.findViewById(R.id.lv_search).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameSearchActivity.class.getName(), started.getComponent().getClassName());
    }
}
