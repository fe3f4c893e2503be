/*
 * A mutable set of pager settings and live scroll state, read and written through public fields
 * with no validation. The defaults are no active page (-1), a scale factor of 0.85, offsets of
 * -1000 and a page margin of 20 dp, converted to pixels when each instance is created.
 */
package app.pager.model;

import app.indicator.options.IndicatorOptions;
import app.pager.util.DisplayUtils;

public class PagerConfig {
    public Bounds bounds;
    public int maxPages, activePage = -1;
    /**
     * Only autoScroll is given false explicitly; loop is also false, as an uninitialised boolean
     * field.
     */
    public boolean loop, autoScroll = false;
    public int currentPage = 0;
    public int minScale;
    public float scaleFactor = 0.85f;
    public int scrollState = 0;
    public int width, height;

    public int dragOffset = 0;
    public IndicatorOptions indicatorOptions = new IndicatorOptions();
    public int pageMargin = DisplayUtils.dpToPx(20.0F);
    public int offsetLeft = -1000;
    public int offsetRight = -1000;

    /**
     * Writes straight into the indicator options; x is the left margin and y the top margin.
     */
    public void setMargins(int x, int y) {
        indicatorOptions.marginLeft = x;
        indicatorOptions.marginTop = y;
    }
    public static class Bounds {
        public int left, top, right, bottom;
        /**
         * The arguments come in left, right, top, bottom order, which differs from the field
         * order, so callers must pass right second and top third.
         */
        public Bounds(int left, int right, int top, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
