/*
 * Dispatches taps on download list rows by tag. It either installs a task with downtype 3 or more,
 * or opens a confirmation dialog whose delete button passes the same position to
 * DeleteConfirmListener.
 */
package app.download.task

import app.game.ui.GamePackageAdapter
import app.widget.CustomDialog
import cn.droidlover.xrecyclerview.RecyclerItemCallback

// 下载列表中每一项的点击事件
internal class DownloadItemClickListener(val fragment: FileListFragment) : RecyclerItemCallback<GamePackageAdapter.GameItem, GamePackageAdapter.GameHolder>() {
    /**
     * position indexes filteredList and tag picks the action: 0 installs, 1 asks to delete. Other values
     * and out-of-range indexes do nothing.
     */
    override fun onItemClick(position: Int, model: GamePackageAdapter.GameItem?, tag: Int, holder: GamePackageAdapter.GameHolder?) {
        if (fragment.filteredList!!.size > position) {
            when (tag) {
                0 -> { //点击事件
                    val task = fragment.filteredList!![position]
                    // downtype >= 3 时才可安装
                    if (task.downtype >= 3) {
                        // A task with an empty filepath is not installed, even when its downtype
                        // allows it.
                        val filePath = task.filepath
                        if (filePath.length > 0) {
                            DownloadTaskManager.instance.installTask(fragment.activity, task)
                        }
                    }
                }

                1 -> { // 删除文件
                    // Deletion also requires position to be within fileList.
                    if (fragment.fileList.size > position) {
                        // The dialog only asks. The file is left alone until the positive button
                        // runs DeleteConfirmListener, and the negative button only dismisses.
                        val dialog = CustomDialog.DialogBuilder(fragment.context).apply {
                            message = "确认删除该文件吗？"
                            title = "删除文件"
                            positiveText = "删除"
                            // The listener keeps this callback, for its fragment, and the current
                            // position. filteredList is indexed with that position again only when
                            // the user confirms.
                            positiveListener = DeleteConfirmListener(this@DownloadItemClickListener, position)
                            negativeText = "取消"
                            negativeListener = DismissListener
                        }
                        dialog.build().show()
                    }
                }
            }
        }
    }
}
