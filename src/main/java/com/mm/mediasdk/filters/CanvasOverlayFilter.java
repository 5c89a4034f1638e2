/*
 * Combines the upstream frame with a texture uploaded from canvasBitmap in a two-input shader.
 * newTextureReady pins the input locations (the current source at 0, this filter itself at 1),
 * uploads the bitmap when there is no texture yet or canvasDirty is set, and then passes the
 * canvas texture and the frame to the base multi-input handling. releaseFrameBuffer drops only the
 * texture, which the next frame rebuilds from the kept bitmap; destroy also recycles the bitmap.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class CanvasOverlayFilter extends MultiInputFilter
{
    Bitmap canvasBitmap;
    /**
     * Set from this package to force a re-upload of canvasBitmap on the next frame; it is cleared
     * once the upload is done.
     */
    boolean canvasDirty;
    private int canvasTexture;

    public CanvasOverlayFilter()
    {
        super(2);
    }

    @Override
    protected final String getFragmentShader()
    {
        // The canvas is sampled with y flipped, and each output pixel is chosen by whether the
        // canvas alpha at that point is above zero.
        return  " precision lowp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                " void main() {\n" +
                "  vec2 textCood = textureCoordinate;" +
                "  vec2 textCanvas = vec2(textCood.x,1.0 - textCood.y);" +
                "     vec4 originalImage = texture2D(inputImageTexture0, textCood);\n" +
                "     vec4 canvasImage = texture2D(inputImageTexture1,textCanvas);\n" +
                "     \n" +
                "     if (canvasImage.a > 0.0) {\n" +
                "         gl_FragColor = originalImage;\n" +
                "     } else {\n" +
                "         gl_FragColor = canvasImage;\n" +
                "     }\n" +
                " }\n";
    }

    @Override
    public final void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData)
    {
        // Locations are rebuilt when fewer than two are registered or a different upstream source
        // arrives, so input 0 follows the current source.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))){
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }
        if (canvasTexture == 0 || canvasDirty)
        {
            if (canvasTexture != 0)
            {
                GLES20.glDeleteTextures(1, new int[]{canvasTexture}, 0);
                canvasTexture = 0;
            }
            canvasTexture = ImageHelper.bitmapToTexture(canvasBitmap);
            canvasDirty = false;
        }
        // The canvas texture is handed over first, as coming from this filter at location 1, and
        // then the frame from the source at location 0.
        super.newTextureReady(canvasTexture, this, newData);
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public final void destroy()
    {
        super.destroy();
        if (canvasTexture != 0)
        {
            GLES20.glDeleteTextures(1, new int[]{canvasTexture}, 0);
            canvasTexture = 0;
        }
        if (canvasBitmap != null && !canvasBitmap.isRecycled())
        {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
    }

    @Override
    public final void releaseFrameBuffer()
    {
        super.releaseFrameBuffer();
        if (canvasTexture != 0)
        {
            GLES20.glDeleteTextures(1, new int[]{canvasTexture}, 0);
            canvasTexture = 0;
        }
    }
}
