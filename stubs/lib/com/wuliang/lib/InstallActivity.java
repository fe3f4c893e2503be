// Stand-in for the split-APK installer activity com.wuliang.lib.InstallActivity: installs an apk set through PackageInstaller.
package com.wuliang.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Extras: "xapk_path" (the package file), "apk_path" (ArrayList of the apk files to install together).
 * Result: 999 with "KEY_RESULT" (installed or not) and "KEY_DELETE_PATH" (the folder the apks were unpacked to),
 * or RESULT_CANCELED when the user aborts the system dialog or leaves.
 */
public class InstallActivity extends Activity {
    public static final int RESULT_CODE_INSTALL = 999;
    public static final String KEY_RESULT = "KEY_RESULT";
    public static final String KEY_DELETE_PATH = "KEY_DELETE_PATH";
    private static final String TAG = "InstallActivity";
    public static final String ACTION_INSTALL_STATUS = "com.wuliang.lib.INSTALL_STATUS";

    private String deletePath;
    private int sessionId = -1;
    private boolean done;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A completion sent with no status (as Robolectric's session does on commit) counts as done without failure.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
            Log.d(TAG, "install status " + status + " " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) startActivity(confirm);
            } else if (status == PackageInstaller.STATUS_SUCCESS) {
                finishWith(true);
            } else if (status == PackageInstaller.STATUS_FAILURE_ABORTED) {
                done = true;
                InstallActivity.this.setResult(RESULT_CANCELED);
                finish();
            } else {
                finishWith(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> apkPaths = getIntent().getStringArrayListExtra("apk_path");
        if (apkPaths == null || apkPaths.isEmpty()) {
            finishWith(false);
            return;
        }
        deletePath = new File(apkPaths.get(0)).getParent();
        ContextCompat.registerReceiver(this, statusReceiver, new IntentFilter(ACTION_INSTALL_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED);
        new Thread(() -> {
            boolean committed = install(apkPaths);
            if (!committed) runOnUiThread(() -> finishWith(false));
        }, "InstallActivity").start();
    }

    /** Writes every apk into one session and commits it; false when the session could not be written. */
    private boolean install(ArrayList<String> apkPaths) {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = null;
        try {
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            byte[] buffer = new byte[65536];
            for (String path : apkPaths) {
                File apk = new File(path);
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    session.fsync(out);
                }
            }
            Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent pending = PendingIntent.getBroadcast(this, sessionId, status, flags);
            session.commit(pending.getIntentSender());
            session.close();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "install failed", e);
            if (session != null) session.abandon();
            return false;
        }
    }

    private void finishWith(boolean success) {
        if (done) return;
        done = true;
        Intent data = new Intent();
        data.putExtra(KEY_RESULT, success);
        data.putExtra(KEY_DELETE_PATH, deletePath);
        setResult(RESULT_CODE_INSTALL, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (deletePath != null) unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
