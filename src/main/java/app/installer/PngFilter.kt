/*
 * Accepts names ending in .png, matching case exactly.
 */
package app.installer

object PngFilter : FileNameFilter {
    override fun accept(name: String): Boolean {
        return name.endsWith(".png")
    }

}
