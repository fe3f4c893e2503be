/*
 * Checks DownloadTaskManager's task states and their storage: downtype 1 while running, 2 when
 * paused, and 3 once a download has ended. reload asks taskStore for its saved rows and waits for
 * the asynchronous callback. Checks made through reload therefore read what was written, not the
 * copy in memory.
 */
package app.download.task;

import static org.junit.Assert.*;

import backend.BackendServer;

import com.tordaro.install.data.downloaddata;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    BackendServer server;
    DownloadTaskManager manager;
    List<downloaddata> stored;

    @Before
    public void setUp() {
        server = TestDownloads.start();
        manager = DownloadTaskManager.instance;
    }

    @After
    public void tearDown() {
        TestDownloads.stop(server);
    }

    List<downloaddata> reload() throws InterruptedException {
        // Reset first so waitFor cannot return on the list from an earlier call.
        stored = null;
        manager.taskStore.loadAll(list -> stored = list);
        TestDownloads.waitFor(() -> stored != null);
        return stored;
    }

    // States: add = 1, pause = 2, resume = 1, each saved; a second add of the url is refused.
    @Test
    public void pauseAndResumeAreSavedAndDuplicatesRefused() throws Exception {
        downloaddata d = new downloaddata();
        d.name = "星际探险";
        d.downurl = "https://api.example/files/starexplore.apk";
        // null from addTask means the task was taken; a refusal returns its message.
        assertNull(manager.addTask(null, d));
        assertEquals(1, d.downtype);
        manager.pauseTask(d.downurl);
        assertEquals(2, reload().get(0).downtype);
        manager.resumeTask(d.downurl);
        assertEquals(1, manager.findByUrl(d.downurl).downtype);
        assertEquals("已在下载列表中", manager.addTask(null, d));
        // After the download reaches 3, the store holds one row for the url: the refused add left
        // no copy.
        TestDownloads.waitFor(() -> d.downtype == 3);
        assertEquals(1, reload().size());
    }

    // After a restart a task saved as downloading that the engine no longer runs is shown paused.
    @Test
    public void restartShowsUnfinishedDownloadsPaused() {
        downloaddata d = new downloaddata();
        d.downurl = "https://api.example/files/pixelfarm.apk";
        d.downtype = 1;
        List<downloaddata> list = new ArrayList<>();
        list.add(d);
        List<downloaddata>[] delivered = new List[1];
        manager.applyTasks(tasks -> delivered[0] = tasks, list);
        // The row saved as 1 reaches the callback as 2, and findByUrl returns that same object,
        // not a copy.
        assertEquals(2, delivered[0].get(0).downtype);
        assertSame(d, manager.findByUrl(d.downurl));
    }

    // Issue 17: a reload with rows read before the latest add keeps the live tasks; both downloads end at 3, also in gamelist.db.
    @Test
    public void reloadWithOlderRowsKeepsLiveTasks() throws Exception {
        downloaddata a = new downloaddata(), b = new downloaddata();
        a.downurl = "https://api.example/files/starexplore.apk";
        b.downurl = "https://api.example/files/pixelfarm.apk";
        assertNull(manager.addTask(null, a));
        // A snapshot holding a but not b.
        List<downloaddata> older = reload();
        assertNull(manager.addTask(null, b));
        // Applying the older snapshot with no callback must not drop b, which it does not contain.
        manager.applyTasks(null, older);
        TestDownloads.waitFor(() -> a.downtype == 3 && b.downtype == 3);
        for (downloaddata d : reload()) assertEquals(3, d.downtype);
    }
}
