package app.pager.transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Shrinks pages as they slide away from centre, with pivot moved toward the trailing edge.
 */
public class ScaleDepthTransformer implements ViewPager2.PageTransformer {

    public float minScale;

    public ScaleDepthTransformer(float minScaleValue) {
        this.minScale = minScaleValue;
    }

    @Override
    public void transformPage(View page, float position) {
        final int w = page.getWidth();
        final int h = page.getHeight();
        // Pivots are reset every call because the branches below overwrite pivotX.
        page.setPivotY(h / 2.0f);
        page.setPivotX(w / 2.0f);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setPivotX(w);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            if (position < 0) {
                // Scale runs linearly from minScale at -1 to 1 at 0; with minScale 0.85 and
                // position -0.5 this gives 0.925.
                float scaleFactor = minScale + (1 - minScale) * (1 + position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                // Pivot slides from the centre to the right edge as the page leaves to the left;
                // at -1 it is w.
                page.setPivotX(w * (0.5f + 0.5f * (-position)));
            } else {
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                // Pivot slides from the centre to the left edge as the page leaves to the right;
                // at 1 it is 0.
                page.setPivotX(w * 0.5f * (1 - position));
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setPivotX(0);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }
    }
}
