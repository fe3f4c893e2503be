/*
 * Launches LoadActivity the way the launcher does and checks the splash timing. It checks that
 * MainActivity receives the launch extras and opens on tab 1. It also checks that switching tabs
 * shows the matching fragment and highlights only that tab's label and icon.
 */
package com.tordaro.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.tordaro.install.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Test
    public void splashWithoutAdOpensMainOnFilesTabAndTabsSwitch() {
        AllFilesAccess.grant();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class).putExtra("custom", "x");
        ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class, launch).setup();
        // Nothing is started at 300 ms; after 1800 ms more, 2100 ms in all, MainActivity must have
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The custom extra from the launch intent is expected to be carried over to MainActivity.
        assertEquals("x", next.getStringExtra("custom"));
        assertTrue(load.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.currentTab);
        assertTrue(main.categoryFragment.isVisible());
        int accent = main.getResources().getColor(R.color.colorAccent);
        int grey = main.getResources().getColor(R.color.colorGreyText);
        int[] selected = {R.mipmap.ic_tab_home_selected, R.mipmap.ic_tab_file_selected, R.mipmap.ic_tab_mine_selected};
        int[] normal = {R.mipmap.ic_tab_home, R.mipmap.ic_tab_file, R.mipmap.ic_tab_mine};
        // Visits tabs 0, 2 and 1, ending back on the start tab. Tab 2 is clicked through its icon
        // and the others through their labels, so both kinds of click target are covered.
        for (int tab : new int[]{0, 2, 1}) {
            (tab == 2 ? main.tabIcons[tab] : main.tabTexts[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, main.currentTab);
            Fragment shown = tab == 0 ? main.homeFragment : tab == 1 ? main.categoryFragment : main.mineFragment;
            assertTrue(shown.isVisible());
            // For each index i, the label colour and the icon's source resource must be the accent
            // colour and the selected mipmap for the current tab, and grey and the normal mipmap
            // for the other two.
            for (int i = 0; i < 3; i++) {
                assertEquals(i == tab ? accent : grey, main.tabTexts[i].getCurrentTextColor());
                assertEquals(i == tab ? selected[i] : normal[i],
                        shadowOf(main.tabIcons[i].getDrawable()).getCreatedFromResId());
            }
        }
    }
}
