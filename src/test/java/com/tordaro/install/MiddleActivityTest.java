/*
 * Follows a deep-link download through three screens. MiddleActivity turns the link's control
 * parameters into a LoadActivity intent and empties the stored session parameters. After its
 * splash, LoadActivity passes the item id on to MainActivity. MainActivity holds the item as a
 * pending download and creates the download task only once the privacy dialog is accepted. A
 * second test checks that a link object without link properties just finishes.
 */
package com.tordaro.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;
import com.tordaro.install.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.download.task.DownloadTaskManager;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest {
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

    @Test
    public void deepLinkDownloadWaitsForPrivacyConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://api.catalog.example/files/pixelfarm.xapk";
        // The control parameters map to extras, format to filetype and androiddown to downurl; the
        // empty logo is expected to yield no img extra.
        LinkProperties lp = new LinkProperties()
                .addControlParameter("title", "像素农场").addControlParameter("androiddown", url)
                .addControlParameter("format", "xapk").addControlParameter("id", "102")
                .addControlParameter("android_size", "12.30MB").addControlParameter("logo", "");
        SharedPreferences session = app.getSharedPreferences("linkedme_referral_shared_pref", Context.MODE_PRIVATE);
        // Seeds the link library's stored session parameters so the test can check that they are
        // reset to an empty string.
        session.edit().putString("lkme_session_params", "{\"id\":\"102\"}").commit();
        ActivityController<MiddleActivity> middle = Robolectric.buildActivity(MiddleActivity.class,
                new Intent().putExtra("lmLinkProperties", lp)).setup();
        Intent toLoad = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), toLoad.getComponent().getClassName());
        assertEquals("xapk", toLoad.getStringExtra("filetype"));
        assertEquals(url, toLoad.getStringExtra("downurl"));
        assertNull(toLoad.getStringExtra("img"));
        assertEquals("", session.getString("lkme_session_params", null));
        assertTrue(middle.get().isFinishing());

        Robolectric.buildActivity(LoadActivity.class, toLoad).setup();
        // 2100 ms covers the splash delay checked in LoadActivityTest, after which MainActivity is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals("102", toMain.getStringExtra("id"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title parameter reaches MainActivity as the pending download's name, while no task
        // exists for the URL yet.
        assertEquals("像素农场", main.pendingDownload.name);
        assertNull(DownloadTaskManager.instance.findByUrl(url));

        // The latest dialog is taken to be the privacy prompt. Accepting it clears pendingDownload
        // and creates the task.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.pendingDownload);
        assertNotNull(DownloadTaskManager.instance.findByUrl(url));
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void universalObjectWithoutLinkPropertiesFinishes() {
        MiddleActivity middle = Robolectric.buildActivity(MiddleActivity.class,
                new Intent().putExtra("lmUniversalObject", new LMUniversalObject().setTitle("像素农场"))).setup().get();
        assertTrue(middle.isFinishing());
        // No activity start is recorded, so the link object alone leads nowhere.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
