/*
 * Pager indicator view that delegates drawing and sizing to an IndicatorDrawer built from the
 * inherited mIndicatorOptions. The drawer is rebuilt on reset and told about option changes, so
 * the view and the drawer share the same options.
 */
package app.indicator

import android.content.Context
import android.graphics.Canvas

import app.indicator.drawer.IndicatorDrawer
import app.indicator.options.IndicatorOptions
import app.indicator.listener.BaseIndicatorView

class IndicatorView @JvmOverloads constructor(
    context: Context
) : BaseIndicatorView(context, null, 0) {

    var drawer: IndicatorDrawer? = IndicatorDrawer(mIndicatorOptions)

    override fun reset() {
        // The drawer is rebuilt before super.reset() runs, so the base reset already sees the
        // fresh drawer.
        drawer = IndicatorDrawer(mIndicatorOptions)
        super.reset()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawer?.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured size comes entirely from the drawer's circleDrawer and replaces what
        // super.onMeasure set; the !! throws if drawer was set to null.
        val size = drawer!!.circleDrawer.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(size.width, size.height)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        drawer?.updateOptions(options)
    }
}
