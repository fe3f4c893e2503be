/*
 * Closes the about screen by finishing the given activity whenever the clicked view fires.
 */
package app.ui.user.listeners

import android.view.View
import com.tordaro.install.ui.user.AboutActivity

/**
 * 关闭关于页面
 */
class AboutCloseListener(private val activity: AboutActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
