/*
 * Maps the checked radio button to a FileExtension and stores it as the fragment's format filter.
 * It then updates the type label, re-filters and re-sorts with the fragment's current sort mode
 * and direction, schedules a refresh, and fires the ll_select_type click handler.
 */
package app.download.task

import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import app.download.task.FileListFragment.FileExtension
import com.tordaro.install.R
import java.util.Locale

// 文件类型选择变化的回调
internal class FileTypeChangeListener(val fragment: FileListFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Ids other than the seven listed give null, and the change is ignored.
        val ext = when (checkedId) {
            R.id.rb_xapk -> FileExtension.XAPK
            R.id.rb_apkm -> FileExtension.APKM
            R.id.rb_apkb -> FileExtension.APKB
            R.id.rb_apks -> FileExtension.APKS
            R.id.rb_apk -> FileExtension.APK
            R.id.rb_obb -> FileExtension.OBB
            R.id.rb_zip -> FileExtension.ZIP
            else -> null
        }
        if (ext != null) {
            fragment.currentFormatFilter = ext.extension
            val textView = fragment.requireView().findViewById<TextView>(R.id.tv_select_type)
            // The label is the extension without its first character, upper-cased with Locale.ROOT
            // so the casing does not depend on the device locale; ".apks" would show as "APKS".
            textView.text = ext.extension.substring(1).uppercase(Locale.ROOT)
            fragment.filterAndSort(
                fragment.sortMode,
                fragment.isAscending,
                fragment.currentFormatFilter,
            )
            FileListFragment.scheduleRefresh(fragment, 1)
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_select_type).callOnClick()
        }
    }
}
