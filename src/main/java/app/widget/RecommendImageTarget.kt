/*
 * Glide target for recommend items that shows R.mipmap.shape_oval while loading and after a
 * failure. When the line's itemType is 1, the oval is set as the background behind the placeholder
 * or error drawable. For any other itemType, it replaces the image itself. Clearing the load
 * removes the background.
 */
package app.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.tordaro.install.widget.RecommendLine
import com.tordaro.install.R
import com.bumptech.glide.request.target.DrawableImageViewTarget

class RecommendImageTarget(
    private val adapter: RecommendLine.RecommendAdapter,
    itemHolder: RecommendLine.ItemViewHolder,
    view: ImageView
) : DrawableImageViewTarget(view) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Clears the previous drawable before the placeholder, error drawable or oval is applied.
        setResource(null)
        view.setImageDrawable(errorDrawable)
        if (adapter.recommendLine.itemType == 1) view.setBackgroundResource(R.mipmap.shape_oval)
        else view.setImageResource(R.mipmap.shape_oval)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        setResource(null)
        view.setImageDrawable(placeholder)
        if (adapter.recommendLine.itemType == 1) view.setBackgroundResource(R.mipmap.shape_oval)
        else view.setImageResource(R.mipmap.shape_oval)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        (view as ImageView).background = null
    }
}
