/*
 * Runs DownloadTaskManager against a local backend and checks three cases: resuming from saved
 * parts, asking again after cut-short range answers, and failing on a missing length. The listener
 * stores the final path or the error message and releases the latch. Each test waits on done, then
 * inspects renamed or error.
 */
package app.download;

import static org.junit.Assert.*;

import android.os.Environment;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    BackendServer server;
    String renamed, error;
    CountDownLatch done = new CountDownLatch(1);

    DownloadListener listener = new DownloadListener() {
        public void onStart(String url) {}
        public void onFinish(String path) {}
        public void onError(String url, Exception e) { error = e.getMessage(); done.countDown(); }
        public void onProgress(String url, long total, long loaded) {}
        public void onRename(String oldPath, String newPath) { renamed = newPath; done.countDown(); }
    };

    @Before
    public void setUp() {
        server = BackendServer.start();
        // Clearing the singleton makes getInstance build a fresh manager for each test.
        DownloadTaskManager.instance = null;
        // Reports 1000 total, free and available blocks for external storage, so the storage looks
        // like it has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getAbsolutePath(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Parts saved as done are not fetched again: only the open ranges are asked for (HTTP Range).
    @Test
    public void resumesFromSavedParts() throws Exception {
        String url = "https://api.example/files/starexplore.apk";
        byte[] whole = Files.readAllBytes(new File("stubs/files/starexplore.apk").toPath());
        DownloadTaskManager engine = DownloadTaskManager.getInstance();
        engine.enqueue(url, listener);
        DownloadTask task = engine.jobs.get(url);
        // This is the folder the task writes into; the .tmp file and the job cache files are put
        // there by hand before the start.
        File dir = new File(task.getFilePoint().getDir());
        dir.mkdirs();
        // Four parts, the last taking the remainder of the integer division. With 1003 bytes, part
        // is 250 and the values saved for jobs 0 to 3 are (250, 0), (250, 250), (500, 250) and
        // (750, 253).
        long part = whole.length / 4;
        try (RandomAccessFile tmp = new RandomAccessFile(new File(dir, "starexplore.apk.tmp"), "rw")) {
            // The file gets its full length up front, with the first part filled with X, bytes the
            // server never sends, so they show whether part 0 was fetched again.
            tmp.setLength(whole.length);
            byte[] marker = new byte[(int) part];
            Arrays.fill(marker, (byte) 'X');
            tmp.write(marker);
        }
        new DownloadBreakPoint(part, 0).save(jobFile(dir, url, 0));
        for (int i = 1; i < 4; i++) {
            long end = i == 3 ? whole.length - 3 * part : part;
            new DownloadBreakPoint(i * part, end).save(jobFile(dir, url, i));
        }
        engine.start(url);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        byte[] got = Files.readAllBytes(new File(renamed).toPath());
        assertEquals(new File(dir, "starexplore.apk").getAbsolutePath(), renamed);
        assertEquals(whole.length, got.length);
        for (int i = 0; i < whole.length; i++) {
            // The first part must still be X, proving it was not fetched; every later byte must
            // match the server's file.
            assertEquals("byte " + i, i < part ? (byte) 'X' : whole[i], got[i]);
        }
        // A finished part's cache file is deleted.
        assertFalse(jobFile(dir, url, 1).exists());
    }

    static File jobFile(File dir, String url, int i) {
        // Names a part's cache file from the index and DownloadTaskManager.buildKey of the url.
        return new File(dir, "job" + i + "_" + DownloadTaskManager.buildKey(url) + ".cache");
    }

    // A server that ends each range answer early (at most 200 bytes): the rest of each part is
    // asked for again, and the file completes whole.
    @Test
    public void shortRangeAnswersAreAskedForAgain() throws Exception {
        byte[] whole = Files.readAllBytes(new File("stubs/files/starexplore.apk").toPath());
        // Port 0 takes any free port on the loopback address.
        HttpServer capped = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capped.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = whole.length - 1;
            if (range != null) {
                String[] ends = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(ends[0]);
                // Each answer stops at 200 bytes at most: a request for bytes=0-999 gets 0-199,
                // with a Content-Range saying so and status 206.
                to = Math.min(Integer.parseInt(ends[1]), from + 199);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + whole.length);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            exchange.getResponseBody().write(whole, from, to - from + 1);
            exchange.close();
        });
        capped.start();
        // Points the app.server property at this capped server for the download.
        System.setProperty("app.server", "http://127.0.0.1:" + capped.getAddress().getPort());
        try {
            String url = "https://api.example/files/starexplore.apk";
            DownloadTaskManager engine = DownloadTaskManager.getInstance();
            engine.enqueue(url, listener);
            engine.start(url);

            // A longer wait, since each part now needs one request per 200 bytes.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertArrayEquals(whole, Files.readAllBytes(new File(renamed).toPath()));
        } finally {
            capped.stop(0);
        }
    }

    // A length request that fails is an error, never a 0-byte "finished" file.
    @Test
    public void failedLengthRequestIsAnError() throws Exception {
        String url = "https://api.example/files/missing.apk";
        DownloadTaskManager engine = DownloadTaskManager.getInstance();
        engine.enqueue(url, listener);
        engine.start(url);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The missing length is reported as an error, and neither a renamed path nor a final file
        // appears.
        assertEquals("获取文件长度失败", error);
        assertNull(renamed);
        assertFalse(new File(engine.downloadDir, "missing.apk").exists());
    }
}
