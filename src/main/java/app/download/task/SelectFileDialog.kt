package app.download.task

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.Predicate
import com.tordaro.install.R
import java.io.File

// 选择文件对话框：浏览外部存储，点文件选中（.obb 放在第二格），"安装" 交给 listener
class SelectFileDialog : DialogFragment() {
    var fileFilter: Predicate<File>? = null
    var listener: OnFilesSelectedListener? = null
    val root: File = Environment.getExternalStorageDirectory()
    var dir: File = root
    var entries: List<File> = emptyList()
    val selected = arrayOfNulls<File>(2)

    interface OnFilesSelectedListener {
        fun onFilesSelected(dialog: DialogFragment, files: Array<File?>)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_select_file, container, false)
        view.findViewById<ListView>(R.id.lv_files).setOnItemClickListener { _, _, position, _ ->
            val f = entries[position]
            if (f.isDirectory) {
                dir = f
            } else {
                val slot = if (f.name.endsWith(".obb")) 1 else 0
                selected[slot] = if (selected[slot] == f) null else f
            }
            showDir(view)
        }
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            if (selected[0] != null) listener?.onFilesSelected(this, selected)
            else if (selected[1] != null) listener?.onFilesSelected(this, arrayOf(selected[1], null))
        }
        showDir(view)
        return view
    }

    fun showDir(view: View) {
        val files = (dir.listFiles() ?: arrayOf()).filter { fileFilter?.accept(it) ?: true }
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
        entries = (if (dir != root && dir.parentFile != null) listOf(dir.parentFile!!) else emptyList()) + files
        val names = entries.map {
            if (it == dir.parentFile) ".." else if (it.isDirectory) it.name + "/" else if (it in selected) "✔ " + it.name else it.name
        }
        view.findViewById<TextView>(R.id.tv_path).text = dir.path
        view.findViewById<ListView>(R.id.lv_files).adapter =
            ArrayAdapter(view.context, android.R.layout.simple_list_item_1, names)
    }
}
