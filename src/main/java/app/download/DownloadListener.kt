package app.download

interface DownloadListener {
    fun onStart(url: String)
    fun onFinish(path: String)
    fun onError(url: String, e: Exception)
    /**
     * Both total and loaded are byte counts passed through for the given url.
     */
    fun onProgress(url: String, total: Long, loaded: Long)
    fun onRename(oldPath: String, newPath: String)
}
