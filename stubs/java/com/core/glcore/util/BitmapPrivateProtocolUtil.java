package com.core.glcore.util;

import android.graphics.Bitmap;

/** Stand-in for the camera core's private image-format reader: it knows no private protocol, so callers decode files themselves. Not the real library. */
public class BitmapPrivateProtocolUtil {

    public static Bitmap getBitmap(String path) {
        return null;
    }
}
