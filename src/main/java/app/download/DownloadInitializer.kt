/*
 * Prepares a four-part download in stages: one request reads the remote length and name, free
 * space is checked, a .tmp file of that length is preallocated, and four saved part ranges are
 * either restored from task.jobFiles or recomputed and saved before task.launchJob starts one job
 * per part. The network and disk stages run through async(Dispatchers.IO) and are awaited, so they
 * finish in order. Any failure calls task.downloadListener.onError once and returns before jobs
 * start. Results are written into the shared DownloadTask.
 */
package app.download

import android.os.Environment
import android.os.StatFs
import app.net.HttpClientHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel

class DownloadInitializer(private val task: DownloadTask) {
    /**
     * Keeps only the text after the last forward or back slash, trimmed, so "a/b\c.apk " becomes
     * "c.apk".
     */
    private fun baseName(name: String): String =
        name.substringAfterLast('/').substringAfterLast('\\').trim()

    suspend fun start(scope: CoroutineScope) {
        // 1. 获取远程文件信息
        val fileInfo = scope.async(Dispatchers.IO) {
            var fileLength = -1L
            var fileName = ""
            var response: Response? = null
            try {
                response = HttpClientHolder.getInstance().get(task.filePoint.url)
                if (response != null && response.isSuccessful) {
                    // An unknown length, a failed request or an error status all leave -1, which
                    // is rejected below.
                    fileLength = response.body?.contentLength() ?: -1L
                    if (task.filePoint.url.contains("youxi369")) {
                        fileName = UrlUtils.getFileName(task.filePoint.url)
                    } else {
                        // Falls back to the path of the final request URL, which can differ from
                        // filePoint.url after redirects.
                        fileName = DownloadTask.getFileName(task, response)
                        if (fileName.isEmpty()) {
                            fileName = UrlUtils.getFileName(response.request.url.toUrl().path)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Only the headers and contentLength are used, so the body is closed unread to
                // release the connection.
                try { response?.close() } catch (e: Exception) {}
            }
            RemoteFileInfo(fileLength, fileName)
        }.await()

        // 2. 空间检查与文件名处理
        if (fileInfo.contentLength < 0) {
            task.downloadListener.onError(task.filePoint.url, DownloadException("获取文件长度失败"))
            return
        }
        
        task.totalBytes = fileInfo.contentLength
        val remoteName = baseName(fileInfo.fileName)
        // An empty, "." or ".." name keeps the fileName already on filePoint, so the name stays a
        // single entry inside dir.
        if (remoteName.isNotEmpty() && remoteName != "." && remoteName != "..") {
            task.filePoint.fileName = remoteName
        }
        
        val stat = StatFs(Environment.getExternalStorageDirectory().absolutePath)
        if (stat.availableBytes < fileInfo.contentLength) {
            task.downloadListener.onError(task.filePoint.url, DownloadException("设备内存不足"))
            return
        }

        // 3. 准备临时文件
        val tempDir = task.filePoint.dir
        val tempFileName = task.filePoint.fileName + ".tmp"
        task.tempFile = File(tempDir, tempFileName)
        
        val tempFileReady = scope.async(Dispatchers.IO) {
            try {
                // Without a temp file, the saved part records describe data that no longer exists;
                // deleting them makes the reuse check below fail and recompute the ranges.
                if (!task.tempFile.exists()) {
                    // 清理无效的分块信息
                    for (i in task.jobFiles) {
                        if (i.exists()) i.delete()
                    }
                }
                
                if (!task.tempFile.parentFile.exists()) {
                    task.tempFile.parentFile.mkdirs()
                    task.tempFile.createNewFile()
                }
                // Mode "rw" creates the file if it is absent, and setting the full length lets
                // each part write at its own offset.
                RandomAccessFile(task.tempFile, "rw").apply { setLength(fileInfo.contentLength) }
            } catch (e: IOException) {
                null
            }
        }.await()
        
        if (tempFileReady == null) {
            task.downloadListener.onError(task.filePoint.url, DownloadException("创建临时文件失败"))
            return
        }
        task.randomTempFile = tempFileReady

        // 4. 计算分块或复用
        var reuseExisting = true
        for (i in 0..3) {
            val fileContent: ByteArray
            var rangeFile: RandomAccessFile? = null
            var rangeChannel: FileChannel? = null
            val bytes = try {
                // A missing part file throws here and ends up as empty content, which splits into
                // one field and so gives a null range.
                rangeFile = RandomAccessFile(task.jobFiles[i], "r")
                rangeChannel = rangeFile.channel
                val size = rangeChannel.size()
                val buffer = rangeChannel.map(FileChannel.MapMode.READ_ONLY, 0, size)
                val bArr = ByteArray(size.toInt())
                buffer.get(bArr, 0, buffer.remaining())
                bArr
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } finally {
                try { rangeChannel?.close() } catch (e: IOException) { e.printStackTrace() }
                try { rangeFile?.close() } catch (e: IOException) { e.printStackTrace() }
            }

            fileContent = bytes ?: ByteArray(0)
            val pair = String(fileContent).split(",")
            
            // 读取持久化的点
            task.jobRanges[i] = try {
                 if (pair.size == 2) DownloadBreakPoint(pair[0].toLong(), pair[1].toLong()) else null
            } catch (e: NumberFormatException) {
                 null
            }

            // Reuse needs all four records, so one missing or malformed record discards them all.
            if (!task.jobFiles[i].exists() || task.jobRanges[i] == null) {
                reuseExisting = false
                break
            }
        }
        
        if (!reuseExisting) {
            val partLen = fileInfo.contentLength / 4
            for (i in 0..3) {
                val start = i * partLen
                // The last part takes the remainder: for length 10, partLen is 2, the starts are
                // 0, 2, 4 and 6, and the second values are 2, 2, 2 and 4.
                val end = if (i == 3) fileInfo.contentLength - 3 * partLen else partLen
                task.jobRanges[i] = DownloadBreakPoint(start, end).apply { save(task.jobFiles[i]) }
            }
        }
        
        // 5. 启动任务
        for (i in 0..3) {
            // Every entry is set by this point, either parsed in the reuse loop or reassigned in
            // the split loop.
            task.jobs[i] = task.launchJob(i, task.jobRanges[i]!!)
        }
    }
}
