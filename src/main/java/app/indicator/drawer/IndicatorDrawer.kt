package app.indicator.drawer

import android.graphics.Canvas
import android.graphics.Paint
import app.indicator.options.IndicatorOptions

/**
 * Draws one circle per page, the current one in the checked colour moving with the scroll.
 */
class IndicatorDrawer(private var options: IndicatorOptions) {

    /**
     * Pixel size the indicator asks for in onMeasure.
     */
    class MeasureResult(val width: Int, val height: Int)

    inner class CircleDrawer {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): MeasureResult {
            // The measure specs are ignored. Example: 3 pages, width 16, gap 16 gives 3*16 + 2*16
            // = 80 wide, 16 high.
            val n = options.pageSize
            val width = if (n > 0) n * options.sliderWidth + (n - 1) * options.sliderGap else 0f
            return MeasureResult(width.toInt(), options.sliderHeight.toInt())
        }

        fun draw(canvas: Canvas) {
            // Radius is half the slider width, so each circle fills its slot horizontally.
            val r = options.sliderWidth / 2
            val step = options.sliderWidth + options.sliderGap
            paint.color = options.normalColor
            // Centres sit one step apart: with width 16 and gap 16 they are at x = 8, 40, 72.
            for (i in 0 until options.pageSize) canvas.drawCircle(r + i * step, options.sliderHeight / 2, r, paint)
            paint.color = options.checkedColor
            // The checked dot moves between slots. Example: position 1, progress 0.5, step 32
            // gives x = 8 + 1.5*32 = 56.
            val x = r + (options.currentPosition + options.slideProgress) * step
            // With no pages only the unchecked pass ran, and it drew nothing.
            if (options.pageSize > 0) canvas.drawCircle(x, options.sliderHeight / 2, r, paint)
        }
    }

    val circleDrawer = CircleDrawer()

    fun draw(canvas: Canvas) = circleDrawer.draw(canvas)

    fun updateOptions(options: IndicatorOptions) {
        // Only swaps the options; the caller must redraw.
        this.options = options
    }
}
