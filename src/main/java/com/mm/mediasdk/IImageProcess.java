package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.glcore.config.Size;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Edits one picture: it is opened into a GL filter chain shown in a FastImageGLTextureView, beauty,
 * face, body, preset-filter and background effects are applied, and the result is saved as a JPEG.
 */
public interface IImageProcess {

    boolean isProcessing();

    /**
     * The example treats false as the picture not opening.
     */
    boolean init(Context context, String filePath, FastImageGLTextureView glSurfaceView, String outputPath);

    boolean init(Context context, String filePath, FastImageGLTextureView glSurfaceView, String outputPath,
                 Size previewSize);

    boolean init(Context context, Bitmap bitmap, FastImageGLTextureView glView, String outputPath);

    boolean init(Context context, Bitmap bitmap, FastImageGLTextureView glView, String outputPath,
                 Size previewSize);

    void updateSourceImage(Bitmap bitmap);

    void updateSourceImage(String path);

    void onResume();

    void clearSegmentBackground();

    void setSegmentBackground(Bitmap background);

    void switchSegmentFilter(BasicFilter filter);

    void initFilters(List<MMPresetFilter> filters);

    /**
     * Intensity runs the same way as the example's 1 for a full preset.
     */
    void changeToFilter(int index, boolean needCallBack, float intensity);

    void setFilterOrientation(boolean type);

    void setSkinLevel(float level);

    void setSkinLightingLevel(float level);

    void setFilterIntensity(float percent);

    void setNextDefaultIntensity(float intensity);

    void setSkinAndLightingLevel(float skinValue, float lightingValue);

    void updateBigEye(float percent);

    void updateThinFace(float percent);

    void updateBigEyeAndThin(float eye, float thin);

    void updateBodyWrap(float p);

    void updateLegLen(float len);

    /**
     * BeautyTest shows that zero for both values removes the body warp info entirely.
     */
    void updateBodyWarpAndLegLen(float bodyWidth, float legLen);

    /**
     * Pass null bitmaps and zero sizes for a plain save with no blend.
     */
    void startImageProcess(Bitmap blendBitmap, Bitmap maskBitmap, int width, int height);

    /**
     * Set the listener before startImageProcess so the result is delivered to it.
     */
    void setImageProcessListener(ImageProcessListener imageProcessListener);

    /**
     * Work posted before release may still run, so callers idle or wait after this.
     */
    void release();

    /**
     * Told when a started image process has saved its JPEG, or failed to.
     */
    interface ImageProcessListener {
        /**
         * path is where the JPEG was written.
         */
        void onProcessCompleted(String path);

        void onProcessFailed();
    }
}
