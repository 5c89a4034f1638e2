package project.android.imageprocessing.helper;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Stand-in for the GL image-processing library's texture helper: uploads a bitmap as a new
 * texture (none, 0, for a missing or recycled bitmap). The real GL library is not rebuilt.
 */
public class ImageHelper {

    /**
     * Sets no filter parameters, so GL's mipmap default leaves the texture incomplete.
     */
    public static int bitmapToTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }
}
