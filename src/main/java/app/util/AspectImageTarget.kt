package app.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import e.c.a.s.h.c

class AspectImageTarget(
    private val backgroundRes: Int,
    private val aspectRatio: Float,
    private val maxSize: Float,
    val imageView: ImageView,
    target: ImageView
) : c<Drawable>(target) {
    override fun e(errorDrawable: Drawable?) {
        f(null)
        b_3.setImageDrawable(errorDrawable)
        b_3.setBackgroundResource(backgroundRes)
    }

    override fun g(placeholder: Drawable?) {
        f(null)
        b_3.setImageDrawable(placeholder)
        b_3.setBackgroundResource(backgroundRes)
    }

    /**
     * The background set for placeholder or error is cleared when the load is cleared.
     */
    override fun i(placeholder: Drawable?) {
        super.i(placeholder)
        (b_3 as ImageView).background = null
    }

    override fun d(resource: Drawable?) {
        b_3.setImageDrawable(resource)
        (b_3 as ImageView).background = null
        // A ratio of 1 or a null drawable keeps the current layout size.
        if (aspectRatio == 1f || resource == null) return

        // Both sides scale by aspectRatio, e.g. 200x100 at 1.5 becomes 300x150.
        var width = resource.intrinsicWidth * aspectRatio
        var height = resource.intrinsicHeight * aspectRatio
        // A non-positive maxSize disables clamping; otherwise the larger overflowing side is
        // capped and the other is recomputed from the intrinsic ratio, e.g. 300x150 with max 200
        // becomes 200x100.
        if (maxSize > 0) {
            val ratio = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight
            if (height > maxSize) {
                height = maxSize
                width = ratio * height
            } else if (width > maxSize) {
                width = maxSize
                height = width / ratio
            }
        }

        imageView.updateLayoutParams {
            this.height = height.toInt()
            this.width = width.toInt()
        }
    }
}
