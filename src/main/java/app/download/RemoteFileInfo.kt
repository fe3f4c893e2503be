/*
 * Holds the remote length and file name read before a download starts.
 */
package app.download

data class RemoteFileInfo(
    val contentLength: Long,
    val fileName: String
)
