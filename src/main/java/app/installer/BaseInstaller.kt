/*
 * Base for installers that hold an xapk path and a working directory.
 */
package app.installer

import android.app.Activity

import java.io.File

abstract class BaseInstaller(val xapkPath: String, val dir: File) {
    abstract fun install(xapkPath: String, activity: Activity)
}
