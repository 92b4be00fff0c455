/*
 * Converts dp to pixels with the caller's display metrics; ScreenUtils passes the system ones.
 */
package com.peltatec.common;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {
    // Truncated like the other dp conversions of the project: 5dp at density 1.5 gives 7 px.
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
