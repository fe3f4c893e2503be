/*
 * Shows the size of a loaded download task list in the tv_download_number view.
 */
package app.download.task

import android.view.View
import android.widget.TextView
import com.tordaro.install.R
import com.tordaro.install.data.downloaddata

// 下载任务列表回调，显示当前任务数
internal class DownloadCountListener(val fragment: FileListFragment) : DownloadTaskManager.TaskListCallback {
    override fun onTasksLoaded(list: List<downloaddata>) {
        val total = list.size

        // view is null when the fragment has no view, and then nothing is updated.
        val tvDownloadNumber = fragment.view?.findViewById<TextView>(R.id.tv_download_number)
        if (tvDownloadNumber != null) {
            // Zero tasks hide the view; 3 tasks show it with the text "3".
            tvDownloadNumber.visibility = if (total > 0) View.VISIBLE else View.GONE
            tvDownloadNumber.text = total.toString()
        }
    }
}
