/*
 * Adds _size pixels of spacing around RecyclerView items and, when a color is given, paints that
 * spacing as dividers. Offsets work in both orientations, but onDraw paints only when orientation
 * is 0. The paint is created lazily, so its color!! is read only when drawing with a non-null
 * color.
 */
package app.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Orientation 0 puts dividers below items; any other value puts them to the right.
 */
class DividerItemDecoration @JvmOverloads constructor(
    private val _size: Int,
    private val orientation: Int = 0,
    private val includeFirst: Boolean = true,
    private val includeLast: Boolean = true,
    private val color: Int? = null
) : RecyclerView.ItemDecoration() {

    private val paint by lazy { Paint().apply { color = this@DividerItemDecoration.color!! } }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // Every item gets the trailing gap except the last adapter item, which gets it only when
        // includeLast is true.
        if (parent.getChildAdapterPosition(view) != state.itemCount - 1 || includeLast) {
            if (orientation == 0) outRect.bottom = _size
            else outRect.right = _size
        }
        // Only adapter position 0 gets the leading gap, and only when includeFirst is true.
        if (includeFirst && parent.getChildAdapterPosition(view) == 0) {
            if (orientation == 0) outRect.top = _size
            else outRect.left = _size
        }
    }

    override fun onDraw(canvas: Canvas, view: RecyclerView, state: RecyclerView.State) {
        // With no color the gaps stay as plain spacing.
        if (color == null) return
        if (orientation == 0) {
            val left = view.paddingLeft
            val right = view.width - view.paddingRight
            // The subtraction binds to childCount, so with 5 children and includeLast false,
            // children 0 to 3 get lines.
            for (i in 0 until view.childCount - if (includeLast) 0 else 1) {
                val child = view.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Adding translationY keeps each line attached to its child while it animates.
                val top = child.bottom + params.bottomMargin + child.translationY.roundToInt()
                canvas.drawRect(
                    left.toFloat(),
                    top.toFloat(),
                    right.toFloat(),
                    (top + _size).toFloat(),
                    paint
                )
            }
            if (includeFirst) {
                // The leading line is drawn at the top of the RecyclerView, spanning 0 to _size.
                canvas.drawRect(
                    left.toFloat(),
                    0f,
                    right.toFloat(),
                    _size.toFloat(),
                    paint
                )
            }
        }
    }
}
