/*
 * Downloads one file as up to four HTTP byte ranges fetched in parallel, each written at its own
 * offset into a shared random-access temp file. Slot numbers 0 to 3 index the parallel arrays of
 * jobs, done flags, cache files and ranges, and checks across them are made while holding the
 * task's monitor. After each chunk a job saves its range to that slot's cache file. When a slot's
 * range is used up, tryComplete either moves the temp file into place or reports other ranges
 * unfinished, and splitLargestRange then gives the free slot half of the biggest remaining range.
 * Failed, non-206 or short responses retry after five seconds.
 */
package app.download

import app.net.HttpClientHolder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.OverlappingFileLockException

/**
 * Acts as its own coroutine scope through ScopeHolder's supervisor job, so one range job failing
 * does not cancel the others.
 */
class DownloadTask(val filePoint: FilePoint, val downloadListener: DownloadListener) :
    CoroutineScope {
    class ScopeHolder : CoroutineScope {
        override val coroutineContext: CoroutineContext =
            SupervisorJob() + Dispatchers.Default + CoroutineName("DownloadTask2")
    }

    /**
     * A getter rather than an initializer, because scope is declared below and would still be null
     * while this property was being initialized.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = ScopeHolder()
    @JvmField
    var startJob: Job? = null
    internal val jobs = arrayOfNulls<Job>(4)
    internal val jobDone = BooleanArray(4)
    /**
     * One cache file per slot, named from the slot number and target file name, holds that slot's
     * saved range.
     */
    internal val jobFiles = Array(4) { File(filePoint.dir, "job${it}_${filePoint.fileName}.cache") }
    internal val jobRanges = arrayOfNulls<DownloadBreakPoint>(4)
    internal lateinit var tempFile: File
    internal lateinit var randomTempFile: RandomAccessFile
    internal var totalBytes = 0L
    /**
     * When true, the last job to stop after cancellation calls resetTask instead of onFinish.
     */
    internal var needsReset = false

    fun start() {
        startJob = launch { DownloadInitializer(this@DownloadTask).start(this) }
    }

    fun cancelAll() {
        // Takes the same lock the jobs use to decide which one finishes last.
        synchronized(this) {
            if (startJob?.isActive == true) {
                startJob?.cancel()
            }
            jobs.forEach {
                if (it?.isActive == true) {
                    it.cancel()
                }
            }
        }
    }

    // Retries the range after a pause, replacing the current job
    private suspend fun startJobDelayed(jobScope: CoroutineScope, i: Int, range: DownloadBreakPoint) {
        // The wait runs in the old job, so cancelling it during the pause stops the retry. The
        // replacement is launched on the task scope, so cancelling jobScope does not touch it.
        delay(5000)
        jobScope.cancel()
        jobs[i] = launchJob(i, range)
    }

    /**
     * Asks for an inclusive byte range: index 1000 with 500 remaining requests bytes 1000-1499.
     */
    internal fun launchJob(i: Int, range: DownloadBreakPoint) = launch(Dispatchers.IO) {
        if (range.remaining <= 0) {
            tryComplete(this@DownloadTask)
            return@launch
        }
        var response: Response? = null
        try {
            response = HttpClientHolder.getInstance().requestRange(
                filePoint.url, range.index, range.index + range.remaining - 1
            )
            // A 416 for a range that starts at totalBytes is treated as "nothing left".
            if (response.code == 416 && range.index == totalBytes) {
                tryComplete(this@DownloadTask)
                return@launch
            } else if (response.code != 206) {
                startJobDelayed(this, i, range)
                return@launch
            }
            val buffer = ByteArray(1024)
            val inputStream = response.body?.byteStream()
            if (inputStream == null) {
                startJobDelayed(this, i, range)
                return@launch
            }
            var read: Int
            while (inputStream.read(buffer).also { read = it } > 0) {
                if (!isActive) {
                    inputStream.close()
                    // Marking this job done under the same lock as the check lets exactly one job,
                    // the last, see the others done.
                    val finished = synchronized(this@DownloadTask) {
                        (jobs.all { it?.isActive != true } && jobDone.count { it } >= 3)
                            .also { if (!it) jobDone[i] = true }
                    }
                    // Only the job that saw every other slot done closes the temp file and reports
                    // the outcome.
                    if (finished) {
                        if (needsReset) {
                            resetTask(this@DownloadTask)
                        } else {
                            downloadListener.onFinish(filePoint.url)
                        }
                        randomTempFile.close()
                    }
                    return@launch
                }
                // Spin until the shared temp file can be locked for this write, or the job is
                // cancelled (a cancelled job's file may be closed already)
                while (isActive) {
                    // tryLock gives null while another process holds the lock, and throws
                    // OverlappingFileLockException while this JVM does. Both cases loop for
                    // another attempt.
                    val lock = try {
                        randomTempFile.channel.tryLock()
                    } catch (_: IOException) {
                        continue
                    } catch (_: OverlappingFileLockException) {
                        continue
                    }
                    if (lock != null) {
                        randomTempFile.seek(range.index)
                        randomTempFile.write(buffer, 0, read)
                        lock.release()
                        // Advancing after the write keeps the saved range pointing at the next
                        // unwritten byte: index 1000 plus a 1024-byte read becomes 2024.
                        range.index += read.toLong()
                        range.remaining -= read.toLong()
                        range.save(jobFiles[i])
                        // Bytes done are totalBytes minus the sum of every slot's remaining count.
                        downloadListener.onProgress(
                            filePoint.url, totalBytes, totalBytes - jobRanges.fold(0L) { acc, r ->
                                acc + (r?.remaining ?: 0)
                            }
                        )
                        break
                    }
                }
            }
            // A slot whose range is finished, while others still have bytes left, takes over part
            // of the largest remaining range.
            if (range.remaining <= 0 && tryComplete(this@DownloadTask)) {
                splitLargestRange(this@DownloadTask, i)
            } else if (range.remaining > 0) {
                // The stream ended before the range was read: the rest is asked for again.
                startJobDelayed(this, i, range)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            startJobDelayed(this, i, range)
        } finally {
            response?.close()
        }
    }

    companion object {
        /**
         * Clears the done flags and deletes every cache file and the temp file before reporting
         * onStart, so a restart begins from nothing.
         */
        private fun resetTask(task: DownloadTask) {
            task.needsReset = false
            for (i in task.jobDone.indices) {
                task.jobDone[i] = false
            }
            for (file in task.jobFiles) {
                file.delete()
            }
            task.tempFile.delete()
            task.downloadListener.onStart(task.filePoint.url)
        }

        internal fun getFileName(task: DownloadTask, response: Response): String {
            val contentDisposition = response.header("Content-Disposition")
            if (!contentDisposition.isNullOrEmpty()) {
                // For attachment; filename="a.zip" the split gives attachment and
                // filename="a.zip", and the second part becomes a.zip. An empty string means no
                // name was found.
                val parts = contentDisposition.replace("attachment;filename=", "")
                    .replace("filename*=utf-8", "").split("; ")
                if (parts.size > 1) {
                    return parts[1].replace("filename=", "").replace("\"", "")
                }
            }
            return ""
        }

        // Returns true while some range is still unfinished; otherwise finalizes the file
        private fun tryComplete(task: DownloadTask): Boolean {
            synchronized(task) {
                // A range counts as unfinished only if it has bytes left and its index is below
                // totalBytes.
                val allDone = task.jobRanges.none { it?.remaining?.takeIf { rem -> rem > 0 } != null && it.index < task.totalBytes }
                // Closes the temp file, renames it to the target name, deletes the cache files,
                // then reports the final path.
                if (allDone) {
                    task.randomTempFile.close()
                    val destFile = File(task.filePoint.dir, task.filePoint.fileName)
                    task.tempFile.renameTo(destFile)
                    task.jobFiles.forEach { it.delete() }
                    task.downloadListener.onRename(task.filePoint.url, destFile.absolutePath)
                }
                return allDone.not()
            }
        }

        private fun splitLargestRange(task: DownloadTask, i: Int) {
            synchronized(task) {
                var biggest = 0L
                var biggestIndex = 0L
                var biggestPos = 0
                // Finds the slot with the most bytes left. On a tie, the earlier slot wins because
                // the comparison is strict.
                task.jobRanges.forEach { range ->
                    if (range?.remaining != null && range.remaining > biggest) {
                        biggestIndex = range.index
                        biggest = range.remaining
                        biggestPos = task.jobRanges.indexOf(range)
                    }
                }
                // Splits only ranges of at least 4,194,304 bytes. A range at 0 with 5,000,001 left
                // keeps 2,500,000 bytes, and slot i gets 2,500,001 bytes starting at 2,500,000.
                if (task.jobRanges[biggestPos] != null && biggest >= (1024 * 4096)) {
                    // The old job is cancelled before both halves are relaunched, so no two jobs
                    // write the same bytes.
                    task.jobs[biggestPos]?.cancel()
                    task.jobRanges[biggestPos] = DownloadBreakPoint(biggestIndex, biggest / 2)
                    task.jobRanges[i] = DownloadBreakPoint(biggestIndex + biggest / 2, biggest - biggest / 2)
                    task.jobs[biggestPos] = task.launchJob(biggestPos, task.jobRanges[biggestPos]!!)
                    task.jobs[i] = task.launchJob(i, task.jobRanges[i]!!)
                }
            }
        }
    }
}
