/*
 * About screen: it formats the installed versionName into describe_game_version and starts an
 * update check whose outcome UpdateCheckListener handles.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseActivity
import app.ui.user.listeners.AboutCloseListener
import app.ui.user.listeners.UpdateCheckListener
import app.update.UpdateChecker
import com.tordaro.install.R

/**
 * 关于: shows the installed version and runs the update check (UpdateCheckListener shows the result).
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<View>(R.id.iv_back).setOnClickListener(AboutCloseListener(this))
        // The app's own package is always installed, so NameNotFoundException is not handled.
        findViewById<TextView>(R.id.tv_version).text =
            getString(R.string.describe_game_version, packageManager.getPackageInfo(packageName, 0).versionName)
        // Only the constructor is called; the instance is not kept.
        UpdateChecker(UpdateCheckListener(this))
    }
}
