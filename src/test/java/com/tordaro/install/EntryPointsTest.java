/*
 * Checks two trampoline activities. A view intent on the app's URI scheme hands over to
 * LoadActivity with a MAIN action, and a push click carrying a JSON body opens MainActivity. Each
 * one finishes itself after starting the next screen.
 */
package com.tordaro.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tordaro.install.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Test
    public void uriSchemeOpensLauncherAndPushClickOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<UriSchemeProcessActivity> uri = Robolectric.buildActivity(UriSchemeProcessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tordaroinstall://open"))).setup();
        // getNextStartedActivity removes the start it returns, so the later check sees only the
        // start made by the push activity.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        // isFinishing confirms that the activity called finish during setup rather than staying on
        // the stack.
        assertTrue(uri.get().isFinishing());

        ActivityController<PushMiddleActivity> push = Robolectric.buildActivity(PushMiddleActivity.class,
                new Intent().putExtra("body", "{\"title\":\"新游上线\"}")).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(push.get().isFinishing());
    }
}
