/*
 * Accepts names by a plain prefix, so "Android/obbX" also matches.
 */
package app.installer

object ObbDirFilter : FileNameFilter{
    override fun accept(name: String): Boolean {
       return name.startsWith("Android/obb")
    }

}
