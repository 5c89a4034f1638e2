package com.core.glcore.util;

import android.graphics.Bitmap;

import project.android.imageprocessing.helper.ImageHelper;

/**
 * Stand-in for the GL core library's texture helper: uploads a bitmap as a texture through the
 * GL image-processing stand-in. The real library is not rebuilt.
 */
public class TextureHelper {

    public static int bitmapToTexture(Bitmap bitmap) {
        return ImageHelper.bitmapToTexture(bitmap);
    }
}
