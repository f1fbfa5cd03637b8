package com.lorvavex.singtraffic.util;

import android.content.Context;

public class MetricHelper {
    /**
     * Pixels for the display's density, e.g. 30dp at density 2 gives 60px.
     */
    public static int dipToPixel(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
