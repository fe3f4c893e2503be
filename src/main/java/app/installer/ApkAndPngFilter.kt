/*
 * Accepts names ending in .apk or .png, matching case exactly.
 */
package app.installer

object ApkAndPngFilter : FileNameFilter {
    override fun accept(name: String): Boolean {
        return name.endsWith(".apk") || name.endsWith(".png")
    }

}
