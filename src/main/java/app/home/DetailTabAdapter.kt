/*
 * Builds the tab strip for the detail page's CommonNavigator: one title view per entry in titles,
 * a fixed accent underline as the indicator, and title clicks that move the activity's vp_detail
 * pager to that tab's index. The private title view recolours itself as the navigator reports
 * scroll progress.
 */
package app.home

import android.content.Context
import android.graphics.Color
import com.tordaro.install.R
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.widget.AutoHeightViewPager
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class DetailTabAdapter(
    private val titles: Array<String>,
    private val activity: DetailPageActivity
) :
    CommonNavigatorAdapter() {
    override fun getIndicator(context: Context): IPagerIndicator? {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY draws the line at lineWidth, so the underline stays 45dp by 3dp whatever
        // the title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.lineWidth = UIUtil.dip2px(context, 45.0).toFloat()
        indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
        indicator.setColors(indicator.resources.getColor(R.color.textColorAccent))
        return indicator
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val padding = UIUtil.dip2px(context, 12.0)
        val title = DetailTabTitleView(context).apply {
            normalColor = Color.GRAY
            selectedColor =
                resources.getColor(R.color.textColorAccent)
            text = titles[index]
            textSize = 17f
            setPadding(padding, 0, padding, 0)
            setOnClickListener {
                // The pager is looked up on each click, so it must exist in the activity's layout
                // by then.
                activity.findViewById<AutoHeightViewPager>(R.id.vp_detail)
                    .setCurrentItem(index)
            }
        }
        return title
    }

    private class DetailTabTitleView(context: Context) : SimplePagerTitleView(context) {
        /**
         * enterPercent runs from 0 to 1 as the tab becomes selected, blending grey toward the
         * accent colour; at 0.5 the text is halfway between the two. Bold is turned on as soon as
         * entering starts.
         */
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor))
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            // Leaving reverses the blend from accent back to grey and drops bold immediately.
            setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor))
            paint.isFakeBoldText = false
        }

    }
}
