/*
 * Crops an incoming texture so it fills a fixed target size without stretching, trimming the
 * excess of one axis equally from both ends. newTextureReady records the source size, sets the
 * output size (swapped for odd rotation indexes) and draws. handleSizeChange turns the two aspect
 * ratios into inset texture coordinates in textureCoordBuffer, and passShaderValues then feeds
 * those coordinates to the shader in place of the default ones.
 */
package com.mm.mediasdk.filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class AspectFitFilter extends BasicFilter
{

    /**
     * Requested output size, applied as width by height, or as height by width when the rotation
     * index is odd.
     */
    private final float targetWidth, targetHeight;
    private float sourceWidth, sourceHeight;
    private float rotatedWidth, rotatedHeight;
    /**
     * Fraction of the cropped axis trimmed from each end, in texture units.
     */
    private float cropRatio;
    /**
     * Stays null until handleSizeChange builds it, so until then passShaderValues uses the base
     * class coordinates.
     */
    private FloatBuffer textureCoordBuffer;

    public AspectFitFilter(float targetRenderWidth, float targetRenderHeight)
    {
        textureCoordBuffer = null;
        targetWidth = targetRenderWidth;
        targetHeight = targetRenderHeight;
    }

    @Override
    protected final void passShaderValues()
    {
        if (textureCoordBuffer != null)
        {
            renderVertices.position(0);
            // Stride 2 * 4 is eight bytes per vertex: two four-byte floats.
            GLES20.glVertexAttribPointer(positionHandle, 2,
                    GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
            GLES20.glEnableVertexAttribArray(positionHandle);

            textureCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2,
                    GLES20.GL_FLOAT, false, 2 * 4, textureCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glUniform1i(textureHandle, 0);
        }
        else
        {
            super.passShaderValues();
        }
    }

    @Override
    public final void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData)
    {
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();

        if (newData)
            markAsDirty();
        texture_in = texture;

        setWidth((int) targetWidth);
        setHeight((int) targetHeight);

        // An odd rotation index swaps the axes, so a 720 x 1280 target is set up as a 1280 x 720
        // output.
        if (curRotation % 2 == 1)
        {
            rotatedWidth = source.getHeight();
            rotatedHeight = source.getWidth();
            // The target width and height swap places too.
            setWidth((int) targetHeight);
            setHeight((int) targetWidth);
        }
        else
        {
            rotatedWidth = source.getWidth();
            rotatedHeight = source.getHeight();
        }
        onDrawFrame();

        // The source's render buffer is unlocked only after onDrawFrame has sampled its texture.
        source.unlockRenderBuffer();
    }

    @Override
    protected final void handleSizeChange()
    {
        float texCoordTemp[] = new float[8];
        textureVertices[curRotation].position(0);
        textureVertices[curRotation].get(texCoordTemp);

        float ratio = targetWidth / targetHeight;
        // Unrotated example: a 720 x 1280 target gives ratio 0.5625, and a 1280 x 720 source
        // (ratio 1.78) is wider, so cropRatio = (1280 - 405) / 2 / 1280 ≈ 0.342 and x runs 0.342
        // to 0.658, keeping 405 of 1280 columns, which matches the target ratio at 720 rows.
        boolean sourceIsWider = sourceWidth / sourceHeight > ratio;

        // In the other branch the output size is used: a 720 x 1280 output and a 360 x 1280 source
        // give (720 - 360) / 2 / 720 = 0.25, so y runs 0.25 to 0.75, keeping 640 rows, and 360 /
        // 640 is again 0.5625.
        if (sourceIsWider)
        {
            //左右裁剪
            cropRatio = (sourceWidth - sourceHeight * ratio) / 2.0F / sourceWidth;
        }
        else
        {
            //上下裁剪
            cropRatio = (getWidth() - getHeight() * (sourceWidth / sourceHeight)) / 2.0F / getWidth();
        }
        // The crop lands in offsetY for a wider source and in offsetX otherwise; the loops below
        // choose which texture axis each offset moves, depending on rotation.
        float offsetX = sourceIsWider ? 0 : cropRatio;
        float offsetY = sourceIsWider ? cropRatio : 0;

        // Four vertices of two four-byte floats make 32 bytes, in native order as GL expects for
        // client-side arrays.
        textureCoordBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();

        if (curRotation % 2 != 0)
        {
            for(int idx = 0; idx < 4; idx++){
                // Coordinates below 0.5 sit on the near edge and move inward by the offset, and
                // the rest move inward from the far edge, so a 0..1 span becomes offset..1 -
                // offset.
                texCoordTemp[2*idx] = texCoordTemp[2*idx] < 0.5 ? texCoordTemp[2*idx] + offsetX : texCoordTemp[2*idx] - offsetX;
                texCoordTemp[2*idx+1] = texCoordTemp[2*idx+1] < 0.5 ? texCoordTemp[2*idx+1] + offsetY : texCoordTemp[2*idx+1] - offsetY;
            }
        }
        else
        {
            for(int idx = 0; idx < 4; idx++){
                // With an even rotation index, x takes offsetY and y takes offsetX.
                texCoordTemp[2*idx] = texCoordTemp[2*idx] < 0.5 ? texCoordTemp[2*idx] + offsetY : texCoordTemp[2*idx] - offsetY;
                texCoordTemp[2*idx+1] = texCoordTemp[2*idx+1] < 0.5 ? texCoordTemp[2*idx+1] + offsetX : texCoordTemp[2*idx+1] - offsetX;
            }
        }
        textureCoordBuffer.position(0);
        textureCoordBuffer.put(texCoordTemp);
        // Rewound again after the put so that readers start at the first vertex.
        textureCoordBuffer.position(0);
        super.handleSizeChange();
    }
}
