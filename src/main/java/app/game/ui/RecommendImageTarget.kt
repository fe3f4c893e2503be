/*
 * Glide target for recommendation icons that shows an oval image while the real icon loads and
 * when loading fails. On clear, it also removes the view's background.
 */
package app.game.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.tordaro.install.R

import com.bumptech.glide.request.target.DrawableImageViewTarget

class RecommendImageTarget(
    holder: RecommendAdapter.RecommendViewHolder,
    imageView: ImageView
) : DrawableImageViewTarget(
    imageView
) {
    override fun onLoadFailed(drawable: Drawable?) {
        // Drops the current resource; the drawable passed in is overwritten straight away because
        // setImageResource runs last.
        setResource(null)
        view.setImageDrawable(drawable)
        view.setImageResource(R.mipmap.shape_oval)
    }

    override fun onLoadStarted(drawable: Drawable?) {
        setResource(null)
        view.setImageDrawable(drawable)
        view.setImageResource(R.mipmap.shape_oval)
    }

    override fun onLoadCleared(drawable: Drawable?) {
        super.onLoadCleared(drawable)
        (view as ImageView).background = null
    }
}
