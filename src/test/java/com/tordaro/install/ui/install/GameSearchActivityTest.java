/*
 * Tests the game search screen under Robolectric, with a server from TestDownloads and a freshly
 * set up GameSearchActivity for each test. search types a keyword, focuses the input, sends Enter
 * and waits until the adapter holds items. action reads a row's action label once that row is
 * bound. Tests cover paging with the result count, pull refresh and the badge that opens the
 * download list. They also check that row labels follow the tasks of the shared
 * DownloadTaskManager, including after earlier downloads or a trip to the list.
 */
package com.tordaro.install.ui.install;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.task.DownloadTaskManager;
import app.download.task.TestDownloads;
import app.game.ui.GamePackageAdapter;
import backend.BackendServer;

import com.tordaro.install.R;
import com.tordaro.install.data.downloaddata;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {
    BackendServer server;
    GameSearchActivity a;

    @Before
    public void setUp() {
        server = TestDownloads.start();
        a = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestDownloads.stop(server);
    }

    /**
     * Returns null while the position has no bound holder, which is why callers poll for action(0)
     * != null.
     */
    TextView action(int i) {
        GamePackageAdapter.GameHolder h = (GamePackageAdapter.GameHolder) a.recyclerView.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.actionText;
    }

    void search(String keyword) throws InterruptedException {
        a.searchInput.setText(keyword);
        shadowOf(a).setCurrentFocus(a.searchInput);
        a.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // This only waits for a non-empty list. After an earlier search it can return while the
        // old results are still shown, so callers that search twice also wait on a row's title.
        TestDownloads.waitFor(() -> a.adapter.items.size() > 0);
    }

    // Job 5: Enter searches 10 a page and shows the count; load-more appends; pull refresh reloads; badge opens the list.
    @Test
    public void searchLoadMoreRefreshAndBadge() throws Exception {
        search("休闲");
        assertEquals(10, a.adapter.items.size());
        // The first page holds 10 results, and the count label shows the number loaded so far.
        assertEquals("10", a.resultCount.getText().toString());

        a.recyclerView.onRefreshAndLoadMoreListener.onLoadMore(2);
        TestDownloads.waitFor(() -> a.adapter.items.size() > 10);
        // Loading page 2 appends to the list, and the label then matches the full games list.
        assertEquals(String.valueOf(a.games.size()), a.resultCount.getText().toString());

        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, which stands for a pull without touch events. The list must go back to
        // the first page of 10.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.refreshLayout)).onRefresh();
        TestDownloads.waitFor(() -> a.adapter.items.size() == 10);
        assertEquals("10", a.resultCount.getText().toString());

        a.findViewById(R.id.downloadCon).performClick();
        assertEquals(DownloadTasksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 1: a search row's action starts the task: stored in gamelist.db, 4-part download, whole file at "downloaded".
    @Test
    public void rowActionDownloadsTheWholeFile() throws Exception {
        search("星际");
        TestDownloads.waitFor(() -> a.recyclerView.findViewHolderForAdapterPosition(0) != null);
        ((GamePackageAdapter.GameHolder) a.recyclerView.findViewHolderForAdapterPosition(0)).actionText.performClick();
        DownloadTaskManager m = DownloadTaskManager.instance;
        String url = a.games.get(0).downurl;
        TestDownloads.waitFor(() -> m.findByUrl(url) != null && m.findByUrl(url).downtype == 3);
        downloaddata task = m.findByUrl(url);

        assertArrayEquals(Files.readAllBytes(new File("stubs/files/starexplore.apk").toPath()),
                Files.readAllBytes(new File(task.filepath).toPath()));
        // loadAll delivers its list through a callback, so the one-element array carries the first
        // record out of the lambda, and the test polls until it is set.
        downloaddata[] stored = new downloaddata[1];
        m.taskStore.loadAll(list -> stored[0] = list.get(0));
        TestDownloads.waitFor(() -> stored[0] != null);
        assertEquals(3, stored[0].downtype);
        assertEquals(task.filepath, stored[0].filepath);
        // The badge counts the one task now in the list.
        TestDownloads.waitFor(() -> "1".equals(a.badgeText.getText().toString()));
    }

    // Issues 17 and 20: a row of a game not downloaded yet offers 下载, also when its holder read 安装 before.
    @Test
    public void rowOfNewGameOffersDownloadAfterAFinishedOne() throws Exception {
        search("管家");
        TestDownloads.waitFor(() -> action(0) != null);
        assertEquals("下载", action(0).getText().toString());
        action(0).performClick();
        TestDownloads.waitFor(() -> action(0) != null && "安装".contentEquals(action(0).getText()));
        search("音乐");
        // Waiting on the title 音乐播放器 makes sure the new results are bound. The holder that read 安装
        // for the finished game must now offer 下载.
        TestDownloads.waitFor(() -> a.adapter.items.get(0).title.equals("音乐播放器") && action(0) != null);
        assertEquals("下载", action(0).getText().toString());
    }

    // Issue 17: back from the list opened by the badge, a row follows its download again, to 安装.
    @Test
    public void rowsFollowDownloadsAfterTheList() throws Exception {
        search("星际");
        a.findViewById(R.id.downloadCon).performClick();
        ShadowActivity.IntentForResult list = shadowOf(a).getNextStartedActivityForResult();
        // The list opened by the badge is built from the captured intent and finished. Its
        // cancelled result is fed back before the search row is used again.
        Robolectric.buildActivity(DownloadTasksActivity.class, list.intent).setup().get().finish();
        shadowOf(a).receiveResult(list.intent, Activity.RESULT_CANCELED, null);
        TestDownloads.waitFor(() -> action(0) != null);
        action(0).performClick();
        // After returning from the list, a row click must still start the download and follow it
        // through to 安装.
        TestDownloads.waitFor(() -> action(0) != null && "安装".contentEquals(action(0).getText()));
    }
}
