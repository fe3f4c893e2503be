package app.download.task

import app.download.JobListener
import com.tordaro.install.ui.install.DownloadTasksActivity

// 下载列表页的下载回调：任务进度和状态变化时重绘列表，页面关闭后不再重绘
class DownloadTaskListener(private val activity: DownloadTasksActivity) : JobListener {
    private fun redraw() {
        if (!activity.isFinishing) DownloadTasksActivity.refresh(activity)
    }

    override fun onStart(url: String?) = redraw()

    override fun onFinish(url: String?) = redraw()

    override fun onProgress(url: String?, downloaded: Long, progress: Float) = redraw()

    override fun onError(url: String?, message: String?) = redraw()
}
