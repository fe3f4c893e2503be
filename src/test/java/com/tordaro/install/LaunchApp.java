/*
 * Starts the app and follows its activity starts to the screen a user would land on. start builds
 * and resumes the activity that an intent names. The loop then settles, takes the next recorded
 * start and repeats while that start targets this app. After a final settle, the decor view is
 * rendered to a PNG with any showing dialog drawn centred over it. collect then walks both view
 * trees for visible text.
 */
package com.tordaro.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The app's start command, not a test (its name matches no Surefire include): starts the backend stand-in, points the
 * app at it (app.server), launches the launcher (LoadActivity) with a MAIN/LAUNCHER intent, lets the 2 s splash hand
 * over, writes target/screens/NAME.png and prints the visible texts. The phone has shared storage and all-files access.
 *   mvn -q test -Dtest=LaunchApp [-Dtab=0|1|2] [-Dactivity=.ui.MainActivity] [-Dprivacy=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            AllFilesAccess.grant();
            // Boolean.getBoolean is true only when the system property reads "true", ignoring
            // case; any other value leaves consent unset.
            if (Boolean.getBoolean("privacy")) {
                ctx.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).edit().putBoolean("SP_PRIVACY_KEY", true).commit();
            }
            String name = System.getProperty("activity", "");
            // With no activity property, the package's launch intent is used. A leading dot is
            // prefixed with the package name, so .ui.MainActivity names MainActivity under that
            // package; any other value is taken as a full class name.
            Intent intent = name.isEmpty()
                    ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                    : new Intent().setClassName(ctx, name.startsWith(".") ? ctx.getPackageName() + name : name);
            String tab = System.getProperty("tab", "");
            if (!tab.isEmpty()) {
                // A non-numeric tab throws NumberFormatException before anything is shown.
                intent.putExtra("INTENT_SHOW_FRAGMENT", Integer.parseInt(tab));
            }
            Activity activity = start(intent);
            // follow the hand-overs (splash -> MainActivity, trampolines -> their target)
            for (int i = 0; i < 5; i++) {
                settle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Stops when there is no further start, when an implicit intent has no component,
                // or when a start is aimed at another package. At most 5 hand-overs are followed.
                if (next == null || next.getComponent() == null
                        || !next.getComponent().getPackageName().equals(ctx.getPackageName())) break;
                activity = start(next);
            }
            settle();
            View root = activity.getWindow().getDecorView();
            // The decor view must be laid out by now, because a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                // Centres the dialog: at w360dp-h640dp-xhdpi the root is about 720 × 1280 px, so a
                // 600 × 400 dialog is drawn from (60, 440).
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
            // For example MainActivity-tab2.png with -Dtab=2, or MainActivity.png without a tab.
            File out = new File("target/screens", activity.getClass().getSimpleName() + (tab.isEmpty() ? "" : "-tab" + tab) + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("SCREEN " + activity.getClass().getName() + " -> " + out.getAbsolutePath());
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            if (dialog != null && dialog.isShowing()) {
                texts.append("[dialog]\n");
                collect(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("TEXTS\n" + texts);
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, and asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper with the clock moving (the splash waits 2 s) while background loads finish. */
    private static void settle() throws InterruptedException {
        // 30 rounds move the looper clock 3 s, past the splash, and sleep 1.5 s of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void collect(View v, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole. Texts are trimmed, blank ones are dropped, and the rest are collected in
        // depth-first child order.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.append(t.toString().trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
