/*
 * Static helpers for the screens: dp and sp to pixel conversion, ARGB colour blending, recursive
 * file deletion, package info for an archive file or an installed package, and binding a
 * MagicIndicator to a ViewPager. Several methods only forward to another overload, so each
 * behaviour lives in one place.
 */
package app.util;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.io.File;

/**
 * Unit conversion, colour blending, indicator binding, file deletion and package-archive info shared by the screens.
 */
public class FileArchiveUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adding 0.5 before truncating rounds positive values to nearest: 3.3 dp at density 3.0 gives
     * 9.9 + 0.5, stored as 10.
     */
    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int dpToPxInt(Context context, double dp) {
        return dpToPx(context, dp);
    }

    /**
     * A float argument selects the float overload, so the fraction is kept rather than rounded.
     */
    public static float dpToPxF(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * ArgbEvaluator blends each channel; fraction 0 returns startColor and 1 returns endColor.
     */
    public static int argbEvaluate(float fraction, int startColor, int endColor) {
        return (Integer) new ArgbEvaluator().evaluate(fraction, startColor, endColor);
    }

    public static int evaluateColor(float fraction, int startColor, int endColor) {
        return argbEvaluate(fraction, startColor, endColor);
    }

    /**
     * Children go first because a non-empty directory cannot be removed; their results are
     * ignored, so the return value reports only the top file.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Flags 0 request only the basic fields; the platform returns null when the file cannot be
     * parsed as a package.
     */
    public static PackageInfo getPackageInfo(Context context, String archivePath) {
        return context.getPackageManager().getPackageArchiveInfo(archivePath, 0);
    }

    public static PackageInfo getArchivePackageInfo(Context context, String archivePath) {
        return getPackageInfo(context, archivePath);
    }

    /**
     * Depends on AppContext already holding a context, which the application's onCreate sets at
     * start-up.
     */
    public static PackageInfo parseArchive(String archivePath) {
        return getPackageInfo(AppContext.INSTANCE.getContext(), archivePath);
    }

    /**
     * Returns null instead of throwing when no package of that name is installed.
     */
    public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void bindIndicator(MagicIndicator indicator, ViewPager viewPager) {
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
