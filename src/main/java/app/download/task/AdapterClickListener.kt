package app.download.task

import app.game.ui.DownloadListAdapter
import cn.droidlover.xrecyclerview.RecyclerItemCallback
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.ui.install.DownloadTasksActivity

// 下载列表行的点击：0 暂停/继续/安装（按任务的真实状态），1 和 2 打开详情页
class AdapterClickListener(private val activity: DownloadTasksActivity) :
    RecyclerItemCallback<DownloadListAdapter.DownloadItem, DownloadListAdapter.DownloadHolder>() {
    override fun onItemClick(position: Int, model: DownloadListAdapter.DownloadItem?, tag: Int, holder: DownloadListAdapter.DownloadHolder?) {
        if (position >= activity.downloadList.size) return
        val task = activity.downloadList[position]
        val manager = DownloadTaskManager.instance
        if (tag == 0) {
            if (task.downtype == 1) {
                manager.pauseTask(task.downurl)
            } else if (task.downtype >= 3) {
                activity.selectedPosition = position
                activity.installDownload(task)
            } else {
                manager.resumeTask(task.downurl)
            }
            activity.refreshAdapter()
        } else {
            task.tryToGameItemData()?.let { DetailPageActivity.start(activity, it, 30000) }
        }
    }
}
