package com.tordaro.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Test setup: the device has shared storage (with 2 GB free) and the user granted the app "all files access" (API 30+). */
public final class AllFilesAccess {
    private AllFilesAccess() {}

    public static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // 1<<19 free and available blocks of 4 KiB give the 2 GB free, and the total is twice
        // that.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Allows the app-op that all-files access is checked against, for this app's uid and
        // package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }
}
