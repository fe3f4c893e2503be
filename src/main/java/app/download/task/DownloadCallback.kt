package app.download.task

import app.download.JobListener
import com.tordaro.install.ui.install.GameSearchActivity

// 搜索页的下载回调：任务状态变化时由 handler 刷新列表项状态（what 1）
class DownloadCallback(private val activity: GameSearchActivity) : JobListener {
    override fun onStart(url: String?) {
        activity.handler.sendEmptyMessage(1)
    }

    override fun onFinish(url: String?) {
        activity.handler.sendEmptyMessage(1)
    }

    override fun onProgress(url: String?, downloaded: Long, progress: Float) {}

    override fun onError(url: String?, message: String?) {
        activity.handler.sendEmptyMessage(1)
    }
}
