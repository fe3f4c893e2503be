/*
 * Checks the update flow against a BackendServer that reports a newer version. MainActivity offers
 * that version in a dialog, and accepting it shows a toast and a progress notification. After that
 * the activity finishes and another activity start is recorded. A second test feeds UpdateChecker
 * a series of version strings and reads its callback. Both tests poll through waitFor, which
 * advances the main looper's clock while real time passes for background work.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.tordaro.install.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import com.tordaro.install.AllFilesAccess;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private BackendServer server;

    @Before
    public void startServer() {
        AllFilesAccess.grant();
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 100 ms looper time and 25 ms real sleep, about 20 s simulated
        // and 5 s real. On timeout it returns quietly and leaves the following assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    @Test
    public void newerServerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).edit().putBoolean("SP_PRIVACY_KEY", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v3.2.0", shadowOf(offer).getTitle().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始下载更新...", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(100);
        assertNotNull(n);
        assertEquals("正在下载更新", shadowOf(n).getContentTitle().toString());

        waitFor(main::isFinishing);
        assertTrue(main.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versionComparison() throws Exception {
        boolean[] seen = new boolean[1];
        // A one-element array lets the lambda store each callback result, because a captured local
        // must be effectively final.
        UpdateChecker k = new UpdateChecker((chk, info, result) -> seen[0] = result);
        waitFor(() -> seen[0]);
        assertEquals("3.2.0", k.versionInfo.version);
        String[][] cases = {{"3.1.6", "false"}, {"3.1.10", "true"}, {"3.1", "false"}, {"3.1.6.1", "true"}, {"2.9.9", "false"}};
        for (String[] c : cases) {
            k.versionInfo.version = c[0];
            k.checkUpdate();
            // The assertion runs right after checkUpdate, so the callback is expected within that
            // call; the version string labels any failing case.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), seen[0]);
        }
    }
}
