/*
 * Converts dp to whole pixels with the system display density, rounding to nearest.
 */
package app.pager.util;

import android.content.res.Resources;

public class DisplayUtils {
    public static int dpToPx(float dp) {
        return (int) (0.5f + dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
