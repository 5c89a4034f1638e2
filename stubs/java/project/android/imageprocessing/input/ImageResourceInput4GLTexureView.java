package project.android.imageprocessing.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.helper.ImageHelper;

/**
 * Stand-in for the GL image-processing library's picture input: when drawn it uploads its bitmap
 * as a texture (again after setImage), takes the bitmap's size and hands the texture to its
 * targets. The real GL library is not rebuilt.
 */
public class ImageResourceInput4GLTexureView extends GLTextureOutputRenderer {
    private final FastImageGLTextureView view;
    private Bitmap bitmap;
    private boolean newImage = true;

    public ImageResourceInput4GLTexureView(FastImageGLTextureView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        newImage = true;
    }

    @Override
    public void onDrawFrame() {
        if (newImage) {
            newImage = false;
            if (texture_out != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture_out}, 0);
            }
            texture_out = ImageHelper.bitmapToTexture(bitmap);
            setRenderSize(bitmap.getWidth(), bitmap.getHeight());
            markAsDirty();
        }
        super.onDrawFrame();
    }
}
