/*
 * Glide target that shows a placeholder or error drawable over a background resource while
 * loading, then resizes a separate ImageView to fit the loaded drawable. The size is the
 * drawable's intrinsic size multiplied by aspectRatio and then clamped to maxSize. The view Glide
 * draws into and the view whose layout params change can be two different views.
 */
package app.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.request.target.ImageViewTarget

class AspectImageTarget(
    private val backgroundRes: Int,
    private val aspectRatio: Float,
    private val maxSize: Float,
    val imageView: ImageView,
    target: ImageView
) : ImageViewTarget<Drawable>(target) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Clearing first also clears the background, so the background set after this is the one
        // that stays.
        setResource(null)
        view.setImageDrawable(errorDrawable)
        view.setBackgroundResource(backgroundRes)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        setResource(null)
        view.setImageDrawable(placeholder)
        view.setBackgroundResource(backgroundRes)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        (view as ImageView).background = null
    }

    override fun setResource(resource: Drawable?) {
        view.setImageDrawable(resource)
        (view as ImageView).background = null
        // An aspectRatio of exactly 1 keeps the current layout size; for example, intrinsic 100x50
        // with aspectRatio 3 starts at 300x150.
        if (aspectRatio == 1f || resource == null) return

        var width = resource.intrinsicWidth * aspectRatio
        var height = resource.intrinsicHeight * aspectRatio
        // A non-positive maxSize disables clamping; otherwise each overflowing side in turn is
        // capped and the other is recomputed from the intrinsic ratio, e.g. 300x150 with max 200
        // becomes 200x100.
        if (maxSize > 0) {
            val ratio = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight
            if (height > maxSize) {
                height = maxSize
                width = ratio * height
            }
            if (width > maxSize) {
                width = maxSize
                height = width / ratio
            }
        }

        // Float sizes are truncated by toInt, so 133.9 becomes 133 pixels.
        imageView.updateLayoutParams {
            this.height = height.toInt()
            this.width = width.toInt()
        }
    }
}
