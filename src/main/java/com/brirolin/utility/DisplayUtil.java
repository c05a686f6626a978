/*
 * Converts sp to whole pixels using scaledDensity, adding 0.5 so the truncation rounds positive
 * values.
 */
package com.brirolin.utility;

import android.content.Context;

public class DisplayUtil {

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
