/*
 * Swaps the detail screen's action-bar icons when the detail pager changes page. The first page
 * shows the collection, install and share controls and hides the comment icon; every other page
 * does the reverse. Each call finds the views again through the activity, so the IDs must exist in
 * its layout.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tordaro.install.R
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.widget.AutoHeightViewPager

class ActionBarVisibilityListener(private val activity: DetailPageActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // Requests a new layout pass of the pager on every page change, before the icons are
        // switched.
        activity.findViewById<AutoHeightViewPager>(R.id.vp_detail).requestLayout()
        // Only index 0 counts as the first page: selecting position 2 shows the comment icon and
        // hides the other three.
        if (position == 0) {
            activity.findViewById<ImageView>(R.id.iv_comment).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.iv_collection).apply {
                visibility = View.VISIBLE
                isEnabled = true
            }
            activity.findViewById<TextView>(R.id.tv_install).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.iv_comment).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_collection).apply {
                visibility = View.GONE
                // The collection icon is disabled as well as hidden, and is enabled again when
                // page 0 returns.
                isEnabled = false
            }
            activity.findViewById<TextView>(R.id.tv_install).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
        }
    }
}
