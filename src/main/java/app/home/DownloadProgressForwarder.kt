/*
 * Relays every download job event to each fragment registered with the home fragment.
 */
package app.home

import app.download.JobListener

class DownloadProgressForwarder(private val registry: HomeFragment) : JobListener {
    override fun onStart(jobId: String?) {
        registry.fragments.forEach {
            // A fragment whose loader is null is skipped, so the event reaches only fragments that
            // have a loader; the other three callbacks follow the same rule.
            it.loader?.onStart(jobId)
        }
    }

    override fun onFinish(jobId: String?) {
        registry.fragments.forEach {
            it.loader?.onFinish(jobId)
        }
    }

    override fun onProgress(jobId: String?, downloaded: Long, progress: Float) {
        registry.fragments.forEach {
            it.loader?.onProgress(jobId, downloaded, progress)
        }
    }

    override fun onError(jobId: String?, message: String?) {
        registry.fragments.forEach {
            it.loader?.onError(jobId, message)
        }
    }
}
