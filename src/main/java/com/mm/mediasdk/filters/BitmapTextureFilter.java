/*
 * Replaces the incoming texture with one uploaded from bitmap whenever a bitmap is set, and
 * otherwise passes the frame through unchanged. bitmapTexture tracks the single uploaded GL
 * texture; newTextureReady, releaseFrameBuffer and destroy each delete it before it is replaced or
 * dropped.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.core.glcore.util.TextureHelper;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class BitmapTextureFilter extends BasicFilter
{
    /**
     * -1 marks no texture; the > 0 checks treat 0 the same way, since GL never returns 0 as a
     * texture name.
     */
    int bitmapTexture = -1;
    /**
     * Package-private, so code in this package sets it; destroy only drops the reference and does
     * not recycle it.
     */
    Bitmap bitmap = null;

    @Override
    public final void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData)
    {
        if (bitmap != null)
        {
            // A new texture is uploaded on every frame; the previous one is deleted first.
            if (bitmapTexture > 0)
            {
                GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            }
            bitmapTexture = TextureHelper.bitmapToTexture(bitmap);
            super.newTextureReady(bitmapTexture, source, newData);
            return;
        }
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public final void onDrawFrame()
    {
        super.onDrawFrame();
    }

    @Override
    public final void destroy()
    {
        if (bitmap != null){
            bitmap = null;
        }
        if (bitmapTexture > 0)
        {
            int textures[] = new int[1];
            textures[0] = bitmapTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            bitmapTexture = -1;
        }
        super.destroy();
    }

    @Override
    public final void releaseFrameBuffer()
    {
        super.releaseFrameBuffer();
        if (bitmapTexture > 0)
        {
            int textures[] = new int[1];
            textures[0] = bitmapTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            bitmapTexture = -1;
        }
    }
}
