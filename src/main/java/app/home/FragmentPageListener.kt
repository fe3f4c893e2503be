package app.home

import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import com.tordaro.install.ui.home.DetailPageActivity

class FragmentPageListener(private val activity: DetailPageActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Each tab defers its loading until first selected, so every entry in fragmentList must be a
     * LateInitFragment or this cast throws.
     */
    override fun onPageSelected(position: Int) {
        (activity.fragmentList[position] as LateInitFragment).startDelayedLoad()
    }
}
