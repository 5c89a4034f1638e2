package com.mm.mediasdk.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.FastImageProcessingPipeline;

/**
 * The pipeline of the image editor: tells the pre-render listener before each frame, and after
 * the frame is drawn reads it back into a bitmap for the bitmap callback when a capture is asked.
 */
public class RenderPipeline extends FastImageProcessingPipeline {

    public RenderCallback bitmapCallback;
    public PreRenderListener preRenderListener;
    /**
     * Set this to ask for one capture. The next drawn frame reads itself back and clears the flag.
     */
    public boolean captureNextFrame;

    @Override
    public void onDrawFrame() {
        if (preRenderListener != null) {
            // Runs before the frame is drawn, so changes made here show in this same frame.
            preRenderListener.onPreRender();
        }
        super.onDrawFrame();
        if (captureNextFrame) {
            // Cleared first so that each request yields exactly one capture.
            captureNextFrame = false;
            int width = getWidth();
            int height = getHeight();
            // 4 bytes per RGBA pixel: a 300x200 frame needs 240,000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // Rewound so the copy starts at the first pixel read.
            pixels.position(0);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
            // The bitmap is created even when no callback is set.
            if (bitmapCallback != null) {
                bitmapCallback.onBitmapRendered(bitmap);
            }
        }
    }

    public interface RenderCallback {
        void onBitmapRendered(Bitmap bitmap);
    }

    public interface PreRenderListener {
        void onPreRender();
    }
}
