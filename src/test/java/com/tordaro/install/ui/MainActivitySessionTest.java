/*
 * Checks how MainActivity handles a saved login and its startup options, with a BackendServer per
 * test and all-files access granted beforehand. saveLogin writes the login record into the sp0
 * preferences before the activity is built. The tests cover an expired login, a tab chosen by an
 * intent extra, upload of the push token for a restored login, and a refused all-files permission.
 */
package com.tordaro.install.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.user.listeners.TokenUploader;
import app.ui.user.listeners.UserSession;
import backend.BackendServer;
import com.tordaro.install.AllFilesAccess;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest {
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        AllFilesAccess.grant();
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void saveLogin(String token, long lastLogin) {
        app.getSharedPreferences("sp0", Context.MODE_PRIVATE).edit()
                .putString("username", "tester").putString("phone", "13800000000").putString("nickname", "测试")
                .putString("token", token).putLong("lastLogin", lastLogin).commit();
    }

    @Test
    public void loginOlderThan30DaysIsLoggedOut() {
        // 31 days back is 2,678,400,000 ms, past the 30-day limit, so the login is expected to be
        // dropped at startup.
        saveLogin("old", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户登录过期", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.isGuest());
        // After the logout, the activity is expected on tab 2 with the category fragment hidden.
        assertEquals(2, main.currentTab);
        assertTrue(main.categoryFragment.isHidden());
        assertFalse(app.getSharedPreferences("sp0", Context.MODE_PRIVATE).contains("token"));
    }

    @Test
    public void tabExtraShowsThatTabAlone() {
        Intent intent = new Intent().putExtra("INTENT_SHOW_FRAGMENT", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.categoryFragment.isHidden());
        assertFalse(main.homeFragment.isHidden());
    }

    @Test
    public void restoredLoginUploadsThePushToken() throws Exception {
        // addUser registers the user and returns its token, and the current time keeps the saved
        // login fresh.
        String token = server.addUser("tester", "13800000000", "secret");
        saveLogin(token, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle(); // the push SDK hands its device token to the Application
        String pushToken = TokenUploader.instance.token;
        assertTrue(pushToken.length() > 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("tester", UserSession.currentUser.getUsername());
        String uploaded = null;
        // Polls up to 100 × 50 ms, 5 s of real time, without running the main looper. The upload
        // is therefore expected to finish off the main thread and store the token under
        // SP_KEY_UM_TOKEN.
        for (int i = 0; i < 100 && uploaded == null; i++) {
            Thread.sleep(50);
            uploaded = app.getSharedPreferences("SP_NAME_UM_TOKEN", Context.MODE_PRIVATE).getString("SP_KEY_UM_TOKEN", null);
        }
        assertEquals(pushToken, uploaded);
    }

    @Test
    public void allFilesAccessRefusedIsNotAskedAgain() {
        // Overrides the grant made in startServer by marking the all-files operation as errored,
        // that is, refused.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, ask.getAction());
        // Answering the settings screen with RESULT_CANCELED must not trigger a second request,
        // and the category fragment still shows.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.categoryFragment.isHidden());
    }
}
