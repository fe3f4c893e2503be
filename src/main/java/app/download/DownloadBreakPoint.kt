/*
 * Holds a mutable index and remaining count, and saves both to a file as "index,remaining" text.
 */
package app.download

import java.io.File

data class DownloadBreakPoint(
    @Volatile
    var index: Long,
    @Volatile
    var remaining: Long
) {
    @Synchronized
    fun save(file: File) {
        file.writeText("$index,$remaining")
    }
}
