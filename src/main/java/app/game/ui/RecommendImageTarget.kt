package app.game.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.tordaro.install.R

import e.c.a.s.h.c

class RecommendImageTarget(
    holder: RecommendAdapter.RecommendViewHolder,
    imageView: ImageView
) : c(
    imageView
) {
    /**
     * Both of these callbacks end by showing shape_oval, which replaces the drawable set one line
     * before it.
     */
    override fun e(drawable: Drawable?) {
        f(null)
        b.setImageDrawable(drawable)
        b.setImageResource(R.mipmap.shape_oval)
    }

    override fun g(drawable: Drawable?) {
        f(null)
        b.setImageDrawable(drawable)
        b.setImageResource(R.mipmap.shape_oval)
    }

    /**
     * Clears the view's background after the parent's handling.
     */
    override fun i(drawable: Drawable?) {
        super.i(drawable)
        (b as ImageView).background = null
    }
}
