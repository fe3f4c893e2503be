package app.indicator.listener

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.indicator.options.IndicatorOptions

/**
 * Indicator view fed by a ViewPager: keeps the options and follows the page position.
 */
abstract class BaseIndicatorView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr), IndicatorController {

    /**
     * Drawers read this object directly, so changes show at the next invalidate.
     */
    var mIndicatorOptions = IndicatorOptions()

    override fun setIndicatorOptions(options: IndicatorOptions) {
        mIndicatorOptions = options
    }

    override fun reset() {
        // A layout pass is requested because the measured width depends on pageSize.
        requestLayout()
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // A zero pageSize is skipped so the modulo below never divides by zero.
        if (mIndicatorOptions.pageSize > 0) {
            // Wraps the positions of a looping pager. Example: pageSize 4, position 5 gives dot 1.
            mIndicatorOptions.currentPosition = position % mIndicatorOptions.pageSize
            mIndicatorOptions.slideProgress = positionOffset
            invalidate()
        }
    }

    /**
     * The position is tracked only through onPageScrolled.
     */
    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
