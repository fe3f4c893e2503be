/*
 * Shows the result of an update check on the about screen. If an update exists, it displays the
 * new version and reveals an update button that starts the download. Otherwise it shows the
 * already-latest text.
 */
package app.ui.user.listeners

import android.view.View
import android.widget.TextView
import app.update.UpdateChecker
import app.update.VersionInfo
import com.tordaro.install.R
import com.tordaro.install.ui.user.AboutActivity

/**
 * 更新检查回调
 */
class UpdateCheckListener(private val activity: AboutActivity) : UpdateChecker.UpdateCallback {
    override fun onCheckResult(checker: UpdateChecker, versionInfo: VersionInfo, hasUpdate: Boolean) {
        if (hasUpdate) {
            // 更新版本信息
            activity.findViewById<TextView>(R.id.tv_newest_version).text =
                activity.getString(R.string.newest_version, "v${versionInfo.version}")

            // 显示更新按钮
            activity.findViewById<TextView>(R.id.tv_update_button).visibility = View.VISIBLE
            // The listener is attached only when an update exists. A click starts the download
            // through the same checker, then disables the button and switches its label to the
            // downloading text.
            activity.findViewById<TextView>(R.id.tv_update_button).setOnClickListener {
                // 开始下载
                checker.startDownload(activity)
                // 禁用按钮
                activity.findViewById<TextView>(R.id.tv_update_button).isEnabled = false
                activity.findViewById<TextView>(R.id.tv_update_button).text =
                    activity.getString(R.string.downloading)
            }
        } else {
            activity.findViewById<TextView>(R.id.tv_newest_version).setText(R.string.newest_version_already)
        }
    }
}
