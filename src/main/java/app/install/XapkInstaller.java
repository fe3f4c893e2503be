package app.install;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.installer.ApkAndPngFilter;
import app.installer.FileNameFilter;
import app.installer.MultiApkInstaller;
import app.installer.ObbDirFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs an .apk through the system installer, or an .xapk/.apks/.apkm/.apkb/.zip bundle through MultiApkInstaller,
 * copying OBB files to Android/obb/&lt;package&gt;/ first.
 */
public class XapkInstaller {
    /**
     * These two find the version number after "main." or "patch." anywhere in a name.
     */
    public static final Pattern mainObbPattern = Pattern.compile("main\\.(\\d+)\\.");
    public static final Pattern patchObbPattern = Pattern.compile("patch\\.(\\d+)\\.");
    /**
     * Whole-name match, e.g. "main.12.com.a.b.obb" gives group 2 "com.a.b" as the package.
     */
    public static final Pattern obbNamePattern = Pattern.compile("^(main|patch)\\.\\d+\\.(.+)\\.obb$");
    /** Temp dirs of extracted OBBs, deleted by the 10999 result handlers. */
    public static final List<String> obbParentDirs = new ArrayList<>();

    /**
     * Null unless the whole name fits, so callers check before reading groups.
     */
    public static Matcher matchObbName(String fileName) {
        Matcher matcher = obbNamePattern.matcher(fileName);
        return matcher.matches() ? matcher : null;
    }

    public static void install(Activity activity, File file) {
        install(activity, file, null);
    }

    /**
     * Extra OBBs are copied before the archive itself is handled.
     */
    public static void install(Activity activity, File file, String[] obbPaths) {
        String path = file.getAbsolutePath();
        String name = file.getName().toLowerCase();
        try {
            if (obbPaths != null) {
                String pkg = null;
                // The package is read only from a plain .apk; otherwise pkg stays null and only
                // OBBs whose names carry a package are copied.
                if (name.endsWith(".apk")) {
                    PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(path, 0);
                    pkg = info == null ? null : info.packageName;
                }
                for (String obb : obbPaths) {
                    copyObb(new File(obb), pkg);
                }
            }
            if (name.endsWith(".obb")) {
                copyObb(file, null);
            } else if (name.endsWith(".apk")) {
                // The authority must match the FileProvider declared for this app; the read grant
                // lets the installer open the URI.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The result handlers match request code 10999.
                activity.startActivityForResult(intent, 10999);
            } else {
                // The bundle is read twice: once for APKs and images, once for OBB files, into
                // separate cache dirs.
                File dir = new File(activity.getExternalCacheDir(), file.getName() + "_xapk");
                unzip(file, dir, ApkAndPngFilter.INSTANCE);
                File obbDir = new File(activity.getExternalCacheDir(), file.getName() + "_obb");
                // The dir is recorded for later deletion only when at least one OBB was extracted.
                if (unzip(file, obbDir, ObbDirFilter.INSTANCE) > 0) {
                    obbParentDirs.add(obbDir.getAbsolutePath());
                    File[] packages = new File(obbDir, "Android/obb").listFiles();
                    if (packages != null) {
                        // Each folder under Android/obb is named after its package.
                        for (File pkgDir : packages) {
                            File[] obbs = pkgDir.listFiles();
                            if (obbs == null) continue;
                            for (File obb : obbs) {
                                copyObb(obb, pkgDir.getName());
                            }
                        }
                    }
                }
                new MultiApkInstaller(path, dir).install(path, activity);
            }
        } catch (IOException e) {
            // Any IOException stops the remaining steps, so a failed OBB copy means the install is
            // never started.
            e.printStackTrace();
        }
    }

    /** Copies an OBB to Android/obb/pkg/; without pkg, the package comes from the OBB's name. */
    public static void copyObb(File obb, String pkg) throws IOException {
        // A package found in the file name overrides the one passed in.
        Matcher matcher = matchObbName(obb.getName());
        if (matcher != null) {
            pkg = matcher.group(2);
        }
        if (pkg == null) {
            return;
        }
        // Files with the same name in the target folder are replaced.
        File target = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/" + obb.getName());
        // The mkdirs result is ignored; a missing folder shows up as an IOException from copy.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(obb)) {
            copy(in, target);
        }
    }

    /** Extracts the entries the filter accepts into dir, keeping their relative paths; returns how many. */
    public static int unzip(File zip, File dir, FileNameFilter filter) throws IOException {
        int count = 0;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped, since parent folders are created per file; so is
                // any name containing "..".
                if (entry.isDirectory() || entry.getName().contains("..") || !filter.accept(entry.getName())) continue;
                File out = new File(dir, entry.getName());
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    copy(in, out);
                }
                // Counts only extracted files, so zero means nothing matched the filter.
                count++;
            }
        }
        return count;
    }

    public static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            // Copies in 64 KiB chunks; FileOutputStream truncates an existing target.
            byte[] buffer = new byte[65536];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
