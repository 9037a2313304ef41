/*
 * Converts density-independent pixels to whole pixels.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen sizes.
 */
public class DimensionUtils {

    /**
     * Truncates: 10dp at density 1.5 gives 15, and 1dp at 0.75 gives 0.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
