/*
 * Returns the screen width and height in pixels from the system resources' display metrics,
 * without using any app context.
 */
package com.mm.mediasdk.utils;

import android.content.res.Resources;

/**
 * Screen size from the display metrics.
 */
public class UIUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
