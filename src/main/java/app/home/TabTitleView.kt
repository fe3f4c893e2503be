/*
 * Tab title whose text color blends between the normal and selected colors as the pager scrolls.
 * The text is bold while the tab is entered and plain once it is left.
 */
package app.home

import android.content.Context
import app.util.FileArchiveUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class TabTitleView(context: Context?, themedContext: Context?) :
    SimplePagerTitleView(themedContext) {


    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        // At enterPercent 0 the color is mNormalColor and at 1 it is mSelectedColor; onLeave runs
        // the same blend in reverse.
        val color = FileArchiveUtils.evaluateColor(enterPercent, mNormalColor, mSelectedColor)
        setTextColor(color)
        paint.isFakeBoldText = true
    }



    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        val color = FileArchiveUtils.evaluateColor(leavePercent, mSelectedColor, mNormalColor)
        setTextColor(color)
        paint.isFakeBoldText = false
    }
}
