package app.download

interface DownloadListener {
    fun onStart(url: String)
    fun onFinish(path: String)
    fun onError(url: String, e: Exception)
    /**
     * Both loaded and total are byte counts passed through for the given url.
     */
    fun onProgress(url: String, loaded: Long, total: Long)
    fun onRename(oldPath: String, newPath: String)
}
