package app.download.task;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

// Shared set-up of the download tests: the server stand-in, free space, a fresh manager and engine.
public final class TestDownloads {
    public static BackendServer start() {
        BackendServer server = BackendServer.start();
        // Clearing the singleton before init gives each test a fresh manager rather than one still
        // holding the previous test's tasks.
        app.download.DownloadTaskManager.instance = null;
        // Reports 1000 total, free and available blocks for external storage, so free-space checks
        // there don't find it full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getAbsolutePath(), 1000, 1000, 1000);
        DownloadTaskManager.init(RuntimeEnvironment.getApplication());
        return server;
    }

    public static void stop(BackendServer server) {
        server.stop();
    }

    // Runs the main looper (with its clock) until the condition holds, at most 10 s.
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time, so the looper clock advances as much as 20 s.
        // The 20 ms sleep lets background threads make progress between rounds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last idle delivers callbacks posted by the step that made the condition true, before
        // the final check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }
}
