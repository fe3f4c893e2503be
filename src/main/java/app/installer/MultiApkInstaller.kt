/*
 * Collects the absolute paths of the .apk files directly inside dir and starts InstallActivity for
 * a result with request code 10999. The given xapkPath travels in the intent alongside them.
 */
package app.installer

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.wuliang.lib.InstallActivity

import java.io.File

class MultiApkInstaller(xapkPath: String, dir: File) : BaseInstaller(xapkPath, dir) {
    override fun install(xapkPath: String, activity: Activity) {
        // Only regular files with a lowercase .apk suffix are kept, not subdirectories. The list
        // is wrapped in an ArrayList because putStringArrayListExtra requires one.
        val apkFilePaths = ArrayList(dir.listFiles()
            .filter {
                it.isFile && it.name.endsWith(".apk")
            }.map {
                it.absolutePath
            })
        Log.d(
            "install_open_apk_tag",
            "multi apk xapk installer,enter InstallActivity,xapkPath:${xapkPath},apkFilePaths:${apkFilePaths}"
        )
        val intent = Intent(activity, InstallActivity::class.java)
        intent.putExtra("xapk_path", xapkPath)
        intent.putStringArrayListExtra("apk_path", apkFilePaths)
        activity.startActivityForResult(intent, 10999)
    }
}
