/*
 * Checks the daily count of ad openings kept in the sp2 preferences under today's yyyy-MM-dd key.
 * Each opening of DownloadTasksActivity with the ad extra raises today's count and drops the older
 * day's key. The third opening of a day shows the limit dialog.
 */
package app.ads.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tordaro.install.ui.install.DownloadTasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {

    private void openTasksWithAd() {
        // Each opening starts with no reward ad set in the manager.
        RewardAdManager.INSTANCE.setRewardVideoAd(null);
        Robolectric.buildActivity(DownloadTasksActivity.class, new Intent().putExtra("ad", true)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100)); // the first open of an install waits 2 s more
    }

    @Test
    public void thirdAttemptOfTheDayShowsTheLimitDialog() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("sp2", Context.MODE_PRIVATE);
        // commit, not apply, so the seeded count is written before the activity reads it; it sits
        // under a day other than today.
        sp.edit().putInt("2020-01-01", 7).commit();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

        openTasksWithAd();
        // The seeded 7 is not carried over: today's count starts at 1 and the old key is gone.
        assertEquals(1, sp.getInt(today, 0));
        assertFalse(sp.contains("2020-01-01"));
        assertNull(ShadowDialog.getLatestDialog());

        openTasksWithAd();
        assertNull(ShadowDialog.getLatestDialog());
        openTasksWithAd();
        // Three openings give 3, and only the third brings up the dialog.
        assertEquals(3, sp.getInt(today, 0));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        assertEquals("今日观看次数已达上限，请明天再来", shadowOf(limit).getMessage().toString());
    }
}
