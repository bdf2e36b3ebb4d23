package com.quavorio.hkconnectplus.utils;

import android.content.Context;

/**
 * Converts between density-independent and device pixels.
 */
public class DisplayHelper {

    /**
     * Returns the dp value in pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
