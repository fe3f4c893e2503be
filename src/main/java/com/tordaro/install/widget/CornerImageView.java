/*
 * ImageView that clips its drawing to a rounded rectangle whose eight radii are filled by the two
 * setters; onDraw rebuilds the path at the view's current size on every draw.
 */
package com.tordaro.install.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.widget.PathSupplier;

/**
 * ImageView clipped to a rounded rectangle: all four corners, or only the bottom two.
 */
public class CornerImageView extends AppCompatImageView {
    private final Path path = PathSupplier.instance.invoke();
    private final RectF rect = new RectF();
    /**
     * Path.addRoundRect reads four (x, y) pairs in the order top-left, top-right, bottom-right,
     * bottom-left; all are zero until a setter runs, which gives square corners.
     */
    private final float[] radii = new float[8];

    public CornerImageView(Context context) {
        super(context);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundCorner(int radius) {
        for (int i = 0; i < 8; i++) {
            radii[i] = radius;
        }
        invalidate();
    }

    /**
     * Indices 0 to 3, the top pair, become 0 and indices 4 to 7 become radius: radius 12 gives
     * {0,0,0,0,12,12,12,12}.
     */
    public void setRoundCornerBottom(int radius) {
        for (int i = 0; i < 8; i++) {
            radii[i] = i < 4 ? 0 : radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // save and restore keep the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
