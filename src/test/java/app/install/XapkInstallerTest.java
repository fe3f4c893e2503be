/*
 * Tests package installation from MainActivity's local-files list, on storage prepared by
 * FilesTestSupport. Each test writes files or zip packages, sets whether the app may request
 * package installs, starts MainActivity with privacy accepted, and clicks a row's action. Results
 * are checked through the intents the activity starts: ACTION_VIEW with the package archive type
 * for an APK, InstallActivity for an xapk, and the unknown-sources settings screen while installs
 * are not allowed. OBB name parsing, copying OBBs to Android/obb/<package>/, and deleting
 * temporary folders after InstallActivity's result are checked too.
 */
package app.install;

import static app.download.task.FilesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.tordaro.install.R;
import com.tordaro.install.data.downloaddata;
import com.tordaro.install.ui.MainActivity;
import com.wuliang.lib.InstallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class XapkInstallerTest {

    @Before
    public void setUp() throws Exception {
        setUpStorage();
        // obbParentDirs is static, so it is emptied before each test; the xapk test expects
        // exactly one entry from its own run.
        XapkInstaller.obbParentDirs.clear();
    }

    @After
    public void after() {
        tearDown();
    }

    /**
     * Sets what PackageManager.canRequestPackageInstalls answers, through the Robolectric shadow.
     */
    private static void canInstall(boolean allowed) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    /**
     * Where a copied OBB is expected: Android/obb/<package>/<name> on external storage.
     */
    private static File obbTarget(String pkg, String name) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/" + name);
    }

    /**
     * Compares only the end of the data URI's path, so any prefix before the file name is
     * accepted.
     */
    private static void assertInstallerStartedFor(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void installApkWithItsObbAfterUnknownSourcesPermission() throws Exception {
        File apk = file("demo.apk", 1000);
        // The OBB's name carries package com.demo, the same package the archive info below gives
        // the APK.
        file("main.3.com.demo.obb", 500);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.demo";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.demo";
        info.applicationInfo.nonLocalizedLabel = "演示";
        // Registers package info for the APK's path, so parsing that archive yields package
        // com.demo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        canInstall(false);
        MainActivity activity = start(true);
        activity.findViewById(R.id.rb_apk).performClick();
        rows(activity);

        row(activity, 0).findViewById(R.id.actionText).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Installs are not allowed yet, so the click starts the unknown-sources settings screen
        // for a result with request code 20000.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        assertEquals(20000, request.requestCode);

        canInstall(true);
        // Once permission is granted, delivering the settings result must start the APK install
        // and leave the OBB copied under Android/obb/com.demo.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertInstallerStartedFor(shadow.getNextStartedActivity(), apk);
        assertTrue(obbTarget("com.demo", "main.3.com.demo.obb").exists());
    }

    @Test
    public void installXapkThroughInstallActivityAndCleanUp() throws Exception {
        // Two entries end in .apk, one is an icon and one is an OBB under Android/obb/com.game/.
        // The install request should therefore list 2 APK paths, and one OBB should be copied.
        zip("game.xapk", "base.apk", "config.arm64.apk", "icon.png", "Android/obb/com.game/main.7.com.game.obb");
        canInstall(true);
        MainActivity activity = start(true);
        rows(activity);
        row(activity, 0).findViewById(R.id.actionText).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InstallActivity.class.getName(), request.intent.getComponent().getClassName());
        // InstallActivity is started with request code 10999 and the extracted APK paths in
        // "apk_path".
        assertEquals(10999, request.requestCode);
        List<String> apks = request.intent.getStringArrayListExtra("apk_path");
        assertEquals(2, apks.size());
        assertTrue(obbTarget("com.game", "main.7.com.game.obb").exists());
        assertEquals(1, XapkInstaller.obbParentDirs.size());
        File obbTemp = new File(XapkInstaller.obbParentDirs.get(0));
        File apkDir = new File(apks.get(0)).getParentFile();

        // A reported success plus the folder to delete, which is the one holding the extracted
        // APKs.
        Intent result = new Intent().putExtra("KEY_RESULT", true).putExtra("KEY_DELETE_PATH", apkDir.getPath());
        shadowOf(activity).receiveResult(request.intent, 999, result);
        // After the result, both the APK folder and the temporary OBB folder are gone, and
        // obbParentDirs is emptied.
        assertFalse(apkDir.exists());
        assertFalse(obbTemp.exists());
        assertTrue(XapkInstaller.obbParentDirs.isEmpty());
    }

    @Test
    public void pickAFileAndOpenWith() throws Exception {
        File apk = file("picked.apk", 100);
        canInstall(true);
        MainActivity activity = start(true);
        rows(activity);
        activity.findViewById(R.id.btn_select_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a child of categoryFragment under tag "SELECT_FILE". It lists folders with
        // a trailing slash, so "Download/" is entered first and then the file is chosen.
        DialogFragment dialog = (DialogFragment) activity.categoryFragment.getChildFragmentManager().findFragmentByTag("SELECT_FILE");
        @SuppressWarnings("unchecked")
        ListView list = dialog.requireView().findViewById(R.id.lv_files);
        int download = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("Download/");
        list.performItemClick(null, download, 0);
        int picked = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("picked.apk");
        list.performItemClick(null, picked, 0);
        dialog.requireView().findViewById(R.id.btn_ok).performClick();
        assertInstallerStartedFor(shadowOf(activity).getNextStartedActivity(), apk);

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
        // An ACTION_VIEW intent with a file URI, given to MainActivity at start, leads straight to
        // the package installer.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertInstallerStartedFor(shadowOf(opened).getNextStartedActivity(), apk);
        // A content URI under the app's FileProvider path external_files maps to Download/x.apk.
        // Only the name x.apk is compared, so the file need not exist.
        open = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.tordaro.install.fileprovider/external_files/Download/x.apk"));
        opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertInstallerStartedFor(shadowOf(opened).getNextStartedActivity(), new File("/Download/x.apk"));
    }

    @Test
    public void obbNamesAndVersions() {
        // Group 1 is the main or patch kind and group 2 the package; "patch.3.com.foo.obb" gives
        // "com.foo". A name with no number after the kind, or not ending in .obb, gives null.
        Matcher m = XapkInstaller.matchObbName("main.12.com.foo.bar.obb");
        assertEquals("main", m.group(1));
        assertEquals("com.foo.bar", m.group(2));
        assertEquals("com.foo", XapkInstaller.matchObbName("patch.3.com.foo.obb").group(2));
        assertNull(XapkInstaller.matchObbName("main.com.foo.obb"));
        assertNull(XapkInstaller.matchObbName("main.1.com.foo.zip"));

        downloaddata d = new downloaddata();
        d.addObbPath("/x/main.2.com.foo.obb").addObbPath("/x/patch.2.com.foo.obb");
        // addObbPath returns the object, so calls chain. Trace: main.2 and patch.2 give [main.2,
        // patch.2]; main.3 replaces main.2 in its place, giving [main.3, patch.2]; main.1 is
        // appended at the end.
        d.addObbPath("/x/main.3.com.foo.obb");   // a newer main replaces the older one
        d.addObbPath("/x/main.1.com.foo.obb");   // an older one is added
        assertArrayEquals(new String[]{"/x/main.3.com.foo.obb", "/x/patch.2.com.foo.obb", "/x/main.1.com.foo.obb"}, d.obbPaths);
    }
}
