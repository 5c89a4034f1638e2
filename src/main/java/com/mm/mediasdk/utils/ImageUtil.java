package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Bitmap decoding, scaling and pixel access for the image editor.
 */
public class ImageUtil {

    /**
     * Decodes the file so that the result fits within maxWidth x maxHeight, keeping its aspect;
     * null when the file does not decode.
     */
    public static Bitmap loadResizedImage(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The bounds-only decode leaves the sizes unset for a missing or non-image file, which
        // gives null here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved picture still covers the maximum in both
        // directions. For 4000x3000 into 1000x1000, the sample size stops at 2 (2000x1500), then
        // the scale is 0.5, giving 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        // A picture already within bounds is returned as decoded and never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Sides are rounded and kept at least 1 pixel.
        Bitmap scaled = zoomBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
        bitmap.recycle();
        return scaled;
    }

    /**
     * The pixels as RGBA bytes, 4 a pixel, row after row.
     */
    public static byte[] bitmap2RGB(Bitmap bitmap) {
        // Any other config is first converted to a temporary ARGB_8888 copy.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // A heap buffer, so array() returns the bytes. For example, 120x80 gives 38,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(buffer);
        // Only the temporary copy is recycled, never the caller's bitmap.
        if (argb != bitmap) {
            argb.recycle();
        }
        return buffer.array();
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
