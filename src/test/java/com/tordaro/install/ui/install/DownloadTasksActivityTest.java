/*
 * Covers the download task list screen under Robolectric, with a server from TestDownloads and the
 * process-wide DownloadTaskManager instance. Package installs are allowed before each test. A task
 * reaches the list in one of two ways: a real download through addTask, which the download helper
 * waits on until downtype 3, or a record inserted straight into the task store to stand for one
 * left by an earlier run. Tests then click a row's action, feed activity results back, and check
 * how downtype moves among 2, 3, 4 and 5 and what the row shows.
 */
package com.tordaro.install.ui.install;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import app.download.task.DownloadTaskManager;
import app.download.task.TestDownloads;
import app.game.ui.DownloadListAdapter;
import backend.BackendServer;

import com.tordaro.install.AllFilesAccess;
import com.tordaro.install.R;
import com.tordaro.install.ui.MainActivity;
import com.tordaro.install.data.downloaddata;
import com.tordaro.install.ui.user.PrivacyPolicyActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTasksActivityTest {
    BackendServer server;
    DownloadTaskManager manager;

    @Before
    public void setUp() {
        server = TestDownloads.start();
        manager = DownloadTaskManager.instance;
        // Allowing installs up front lets an install click go straight to the installer instead of
        // first asking for permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        TestDownloads.stop(server);
    }

    // The first row once it is laid out.
    static DownloadListAdapter.DownloadHolder row(DownloadTasksActivity a) throws InterruptedException {
        // Waits until position 0 has a bound holder, then casts it. A list whose first row is not
        // a DownloadHolder fails with ClassCastException.
        TestDownloads.waitFor(() -> a.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return (DownloadListAdapter.DownloadHolder) a.recyclerView.findViewHolderForAdapterPosition(0);
    }

    downloaddata download(String file) throws InterruptedException {
        downloaddata d = new downloaddata();
        d.name = file;
        d.filesize = "1KB";
        d.downurl = "https://api.example/files/" + file;
        // addTask is expected to return null for a task it accepts. The helper then blocks until
        // the real download reaches downtype 3.
        assertNull(manager.addTask(null, d));
        TestDownloads.waitFor(() -> d.downtype == 3);
        return d;
    }

    // Job 2: after a restart the task comes from gamelist.db paused; its row resumes it from the saved parts.
    @Test
    public void restartedListResumesFromSavedParts() throws Exception {
        String url = "https://api.example/files/speedracing.apk";
        byte[] whole = Files.readAllBytes(new File("stubs/files/speedracing.apk").toPath());
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "xapkinstall");
        dir.mkdirs();
        // The file is split into four parts, and the last part absorbs the remainder of the
        // integer division: for 1003 bytes, part is 250 and the last part is 253.
        long part = whole.length / 4;
        // The temp file is given its full length, with only the first quarter written, as 'X'
        // marker bytes that differ from the real content.
        try (RandomAccessFile tmp = new RandomAccessFile(new File(dir, "speedracing.apk.tmp"), "rw")) {
            tmp.setLength(whole.length);
            byte[] marker = new byte[(int) part];
            Arrays.fill(marker, (byte) 'X');
            tmp.write(marker);
        }
        String key = app.download.DownloadTaskManager.buildKey(url);
        for (int i = 0; i < 4; i++) {
            // Each cache file holds the offset to write next and the bytes still to fetch. For a
            // 1000-byte file this gives "250,0" for part 0 (finished) and "250,250", "500,250",
            // "750,250" for parts 1 to 3.
            String range = i == 0 ? part + ",0" : i * part + "," + (i == 3 ? whole.length - 3 * part : part);
            Files.write(new File(dir, "job" + i + "_" + key + ".cache").toPath(), range.getBytes());
        }
        downloaddata saved = new downloaddata();
        saved.name = "极速赛车";
        saved.filesize = "1KB";
        saved.downurl = url;
        // The record is saved with downtype 1 at 25%. The list is expected to show it as 25% and
        // turn it to 2.
        saved.downtype = 1;
        saved.fdownprogress = 0.25f;
        manager.taskStore.insert(saved);

        DownloadTasksActivity a = Robolectric.buildActivity(DownloadTasksActivity.class).setup().get();
        assertEquals("25%", row(a).percentText.getText().toString());
        assertEquals(2, a.downloadList.get(0).downtype);

        row(a).actionIcon.performClick();
        TestDownloads.waitFor(() -> a.downloadList.get(0).downtype == 3);
        byte[] got = Files.readAllBytes(new File(a.downloadList.get(0).filepath).toPath());
        // Byte 0 still being 'X' shows part 0 was not fetched again. Every byte after the first
        // quarter must match the original file.
        assertEquals('X', got[0]);
        assertArrayEquals(Arrays.copyOfRange(whole, (int) part, whole.length), Arrays.copyOfRange(got, (int) part, got.length));
        assertEquals("安装", row(a).actionText.getText().toString());
    }

    // Job 3: installing a finished task goes to 4, then to 5 on success or back to 3 when cancelled.
    @Test
    public void installResultSetsInstalledOrBackToDownloaded() throws Exception {
        download("pixelfarm.xapk");
        DownloadTasksActivity a = Robolectric.buildActivity(DownloadTasksActivity.class).setup().get();
        row(a).actionText.performClick();
        // Starting the install moves the task to 4 and launches the named InstallActivity for
        // result.
        assertEquals(4, a.downloadList.get(0).downtype);
        Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.wuliang.lib.InstallActivity", install.getComponent().getClassName());
        // A result carrying KEY_RESULT true moves the task to 5. A cancelled result on the second
        // attempt returns it to 3.
        shadowOf(a).receiveResult(install, 999, new Intent().putExtra("KEY_RESULT", true));
        assertEquals(5, a.downloadList.get(0).downtype);

        row(a).actionText.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(3, a.downloadList.get(0).downtype);
    }

    // Job 4: rows redraw while open and stop after close; about, privacy, back; `ad` asks the reward ad (on a fresh install after 2 s more).
    @Test
    public void listRedrawsWhileOpenActionsAndRewardAd() throws Exception {
        download("starexplore.apk");
        DownloadTasksActivity a = Robolectric.buildActivity(DownloadTasksActivity.class,
                new Intent().putExtra("ad", true)).setup().get();
        assertEquals("安装", row(a).actionText.getText().toString());
        downloaddata d = a.downloadList.get(0);
        // The task object is changed behind the list's back. Only a timed redraw during the 4
        // seconds of idling can make the row show 50%.
        d.downtype = 2;
        d.fdownprogress = 0.5f;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("50%", row(a).percentText.getText().toString());

        // The counter key is today's date in yyyy-MM-dd form. The test expects 1 under that key in
        // "sp2" and the "fr" flag set in "sp1" after an open with the "ad" extra.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals(1, a.getSharedPreferences("sp2", Context.MODE_PRIVATE).getInt(today, 0));
        assertTrue(a.getSharedPreferences("sp1", Context.MODE_PRIVATE).getBoolean("fr", false));

        a.findViewById(R.id.evaluation).performClick();
        assertEquals("https://m.gamestore.example/appabout.html", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.param).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_back_game).performClick();
        assertTrue(a.isFinishing());

        // After the back button has finished the activity, a change to 80% must no longer reach
        // the row, which keeps showing 50%.
        d.fdownprogress = 0.8f;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("50%", row(a).percentText.getText().toString());
    }

    // Issue 17: a plain apk from the list goes to the system installer for result 10999; its answer takes the row from 4 to 3.
    @Test
    public void apkInstallAnswersTheList() throws Exception {
        download("musicplayer.apk");
        DownloadTasksActivity a = Robolectric.buildActivity(DownloadTasksActivity.class).setup().get();
        row(a).actionText.performClick();
        assertEquals(4, a.downloadList.get(0).downtype);
        ShadowActivity.IntentForResult install = shadowOf(a).getNextStartedActivityForResult();
        // A plain apk goes to the system installer with request code 10999. A cancelled answer
        // takes the row from 4 back to 3.
        assertEquals(10999, install.requestCode);
        shadowOf(a).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, a.downloadList.get(0).downtype);
    }

    // Issue 17: a deep link without a size opens the list, which shows the saved task without a size (paused at half) too.
    @Test
    public void deepLinkWithoutSizeOpensTheList() throws Exception {
        downloaddata saved = new downloaddata();
        saved.name = "极速赛车";
        saved.downurl = "https://api.example/files/speedracing.apk";
        saved.downtype = 2;
        saved.fdownprogress = 0.5f;
        manager.taskStore.insert(saved);
        // Granting all-files access and storing privacy acceptance lets MainActivity act on the
        // link without stopping at those prompts.
        AllFilesAccess.grant();
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("SP_PRIVACY_KEY", true).commit();
        Intent link = new Intent().putExtra("name", "像素农场").putExtra("downurl", "https://api.example/files/pixelfarm.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // MainActivity starts the list for result. The list built from that intent holds both the
        // saved task and the linked one, with the saved one first at 50%.
        TestDownloads.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        DownloadTasksActivity a = Robolectric.buildActivity(DownloadTasksActivity.class, list).setup().get();
        assertEquals("50%", row(a).percentText.getText().toString());
        assertEquals(2, a.downloadList.size());
    }
}
