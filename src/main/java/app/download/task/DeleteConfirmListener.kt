/*
 * Runs when deletion is confirmed: it deletes the task's file, drops the item from both fragment
 * lists and schedules a refresh.
 */
package app.download.task

import android.content.DialogInterface

// 删除确认对话框的确认按钮回调
internal class DeleteConfirmListener(
    private val listener: DownloadItemClickListener,
    private val position: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        DownloadTaskManager.instance.deleteFile(listener.fragment.filteredList!![position].filepath)
        // removeAt returns the removed task, which is then removed from fileList by value rather
        // than by index.
        listener.fragment.fileList.remove(listener.fragment.filteredList!!.removeAt(position))
        FileListFragment.scheduleRefresh(listener.fragment, 1)
    }
}
