/*
 * Opens a file picker for installable files once the fragment has its dangerous permissions;
 * otherwise it only requests them, and the user must tap again. The picked files go to
 * DownloadTaskManager.installFile.
 */
package app.download.task

import android.view.View
import androidx.fragment.app.DialogFragment
import app.download.task.FileListFragment.FileExtension
import app.util.Predicate
import java.io.File

// 点击选择文件按钮的事件
internal class SelectFileClickListener(val fragment: FileListFragment) : View.OnClickListener {

    object ApkFileFilter : Predicate<File> {
        override fun accept(file: File): Boolean {
            val extensions = FileExtension.values()
            val name = file.name
            // Directories pass so the picker can browse into them, and files pass when the name
            // ends with any FileExtension value.
            return file.isDirectory || extensions.any { name.endsWith(it.extension) }
        }
    }

    override fun onClick(view: View?) {
        if (!fragment.hasPermissions(*FileListFragment.dangerousPermissions)) {
            fragment.requestPermissions(FileListFragment.dangerousPermissions, 1)
        } else {
            val dialog = SelectFileDialog()
            dialog.fileFilter = ApkFileFilter
            dialog.listener = object : SelectFileDialog.OnFilesSelectedListener {
                override fun onFilesSelected(selectDialog: DialogFragment, files: Array<File?>) {
                    selectDialog.dismiss()
                    // files needs at least two slots. A second file is passed as an extra path
                    // alongside the first; otherwise the first file is installed alone.
                    if (files[1] != null) {
                        DownloadTaskManager.instance.installFile(fragment.activity, files[0]!!.absolutePath, arrayOf(files[1]!!.absolutePath))
                    } else if (files[0] != null) {
                        DownloadTaskManager.instance.installFile(fragment.activity, files[0]!!.absolutePath)
                    }
                }
            }
            dialog.isCancelable = false
            // Showing a DialogFragment after its state is saved throws IllegalStateException, so
            // the dialog is skipped in that case.
            if (!fragment.childFragmentManager.isStateSaved) {
                dialog.show(fragment.childFragmentManager, "SELECT_FILE")
            }
        }
    }
}
