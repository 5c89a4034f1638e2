/*
 * Applies beauty, filter, body-warp and segmentation effects to one still picture shown in a
 * FastImageGLTextureView, and saves the rendered result as a JPEG. One of the init overloads must
 * run first, because most other methods use the render pipeline, view and filters it creates
 * without checking them. That setup builds the graph image input → beauty filter line → screen
 * endpoint, and later calls add end filters for backgrounds, segmentation or a capture blend. Face
 * detection through VideoProcessor and body landmark detection through BodyLandHelper both write
 * into one shared MMCVInfo, which a pre-render listener hands to the beauty filter before each
 * frame. startImageProcess marks the next frame for capture, and the bitmap callback saves that
 * frame and reports its path to the listener.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.glcore.config.MediaModuleGlobalConfig;
import com.core.glcore.config.Size;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.SegmentHelper;
import com.cosmos.mdlog.MDLog;
import com.immomo.moment.mediautils.BodyWarpProcessor;
import com.immomo.resdownloader.manager.ModelResourceManager;
import com.mm.mediasdk.filters.AspectFitGroupFilter;
import com.mm.mediasdk.filters.BackgroundFilter;
import com.mm.mediasdk.filters.FilterChooser;
import com.mm.mediasdk.log.ProcessLog;
import com.mm.mediasdk.log.cache.PhotoLogCache;
import com.mm.mediasdk.render.RenderPipeline;
import com.mm.mediasdk.utils.FilterUtils;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mediasdk.utils.UIUtils;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.ImageResourceInput4GLTexureView;
import project.android.imageprocessing.output.ScreenEndpoint;

/**
 * Most methods that change state are synchronized on the instance, so detection, filter changes
 * and capture requests from different threads run one at a time; updateBodyWrap and updateLegLen
 * take that lock through the method they call.
 */
public final class ImageProcessImpl implements IImageProcess {

    /**
     * Face and body results shared by both detection paths. It stays null until the first
     * detection, and the pre-render listener only pushes it to the beauty filter when it is
     * non-null.
     */
    private MMCVInfo cvInfo;
    /**
     * Frame for body landmark detection, built from the bitmap pixels the first time it is needed.
     * updateSourceImage drops it so the next body warp rebuilds it.
     */
    private MMFrameInfo bodyFrame;
    /**
     * Wraps rgbData for face detection; rebuilt only when null or while sourceChanged is set.
     */
    private MMFrameInfo faceFrame;
    /**
     * Reused across face detections and replaced only when the source picture changes.
     */
    private MMParamsInfo videoParams = new MMParamsInfo(1);
    private VideoProcessor videoProcessor;

    private int imageWidth;
    private int imageHeight;
    /**
     * Pixel data of sourceBitmap converted by ImageUtil; shared by faceFrame and the frame data of
     * cvInfo.
     */
    private byte[] rgbData;
    private byte[] pixelBuffer;

    /**
     * Stays false when either face model file is missing, so the model lookup repeats on every
     * detection.
     */
    private boolean faceModelLoaded;
    private boolean bodyModelLoaded;

    private BodyWarpProcessor bodyWarpProcessor = null;
    private BodyLandmarkPostInfo bodyLandmarkInfo;

    /**
     * Filled in place by initFilters rather than replaced, so the list object handed to the
     * FilterChooser in init stays the one that holds the filters.
     */
    private List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();

    private FilterChooser filterChooser;
    private StickerAdjustFilter stickerFilter;
    private DokiSingleLineGroupFilter beautyFilter;

    private FastImageGLTextureView glView;
    private ImageResourceInput4GLTexureView imageInput;
    private ScreenEndpoint screenEndpoint;

    private Bitmap sourceBitmap;
    private ImageProcessListener processListener;
    /**
     * True from startImageProcess until the capture callback has saved the frame.
     */
    private AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * Passed as the second argument of setBodyWarpParam and never changed in this class.
     */
    private float warpRatio = 0.55f;
    /**
     * Limits the recursive retries inside one face detection request; see updateBigEyeAndThin.
     */
    private int faceRetryCount = 0;

    /**
     * Last requested eye scale; changing one face value reruns detection with the stored other
     * value.
     */
    private float eyeScale;
    private float thinScale;
    private float bodyWarpWidth;
    private float legLength;
    private List<String> modelPaths;
    private RenderPipeline pipeline;

    private String savePath;
    /**
     * Failed face detections in a row. It is reset only when a face is found, and at 20 every
     * face-related call returns early.
     */
    private int detectCount = 0;

    /**
     * Set by applySegmentChange and never cleared here, so once set, every later face detection
     * also configures SegmentHelper.
     */
    private boolean segmentEnabled = false;
    private boolean segmentModelLoaded = false;

    /**
     * True only while updateSourceImage runs its face detection, forcing the face buffers, params
     * and cvInfo to be rebuilt for the new bitmap.
     */
    private boolean sourceChanged = false;

    /**
     * backgroundFilter and segmentFilter are end filters that exclude each other: installing one
     * removes the other.
     */
    private BackgroundFilter backgroundFilter;
    private float skinLevel;
    private float skinLightingLevel;
    private BasicFilter segmentFilter;
    /**
     * End filter of the most recent capture, kept so the next capture can remove it.
     */
    private BasicFilter blendFilter;

    @Override
    public final boolean isProcessing() {
        return processing.get();
    }

    @Override
    public final boolean init(Context context, String filePath, FastImageGLTextureView glSurfaceView, String
            outputPath) {
        return init(context, filePath, glSurfaceView, outputPath, null);
    }

    @Override
    public final boolean init(Context context, String filePath, FastImageGLTextureView glSurfaceView, String
            outputPath, Size previewSize) {
        // Screen size is capped at 720 by 1280 as decode bounds; a 1080 by 2340 screen gives 720
        // by 1280.
        int screenWidth = UIUtils.getScreenWidth();
        int screenHeight = UIUtils.getScreenHeight();

        if (screenWidth > 720) {
            screenWidth = 720;
        }
        if (screenHeight > 1280) {
            screenHeight = 1280;
        }

        // A decode through BitmapPrivateProtocolUtil is tried first; the resized file load is the
        // fallback, and false is returned when both give null.
        Bitmap bitmap = BitmapPrivateProtocolUtil.getBitmap(filePath);
        if (bitmap == null) {
            bitmap = ImageUtil.loadResizedImage(new File(filePath), screenWidth, screenHeight);
        }
        if (bitmap == null) {
            return false;
        }
        return init(context, bitmap, glSurfaceView, outputPath, previewSize);
    }

    @Override
    public final boolean init(Context context, Bitmap bitmap, FastImageGLTextureView glView, String outputPath) {
        return init(context, bitmap, glView, outputPath, null);
    }

    @Override
    public final boolean init(Context context, Bitmap bitmap, FastImageGLTextureView glView, String outputPath, Size
            previewSize) {
        this.savePath = outputPath;

        this.glView = glView;

        this.sourceBitmap = bitmap;

        stickerFilter = new StickerAdjustFilter(context);
        filterChooser = new FilterChooser(context, stickerFilter, presetFilters);

        filterChooser.setEnableSplitFace(true);
        filterChooser.changeMixValue(0.0f);
        // 使用初始化滤镜

        filterChooser.setIndex(-1);
        // The beauty filter line is taken from the chooser only after the initial index is set.
        beautyFilter = filterChooser.getVideoProcessFilter();
        // With a preview size the output is fitted into it by an extra end filter; without one no
        // fitting filter is added.
        if (previewSize != null) {
            beautyFilter.addEndFilter(new AspectFitGroupFilter(previewSize.getWidth(), previewSize.getHeight()));
        }
        // input render size
        imageWidth = sourceBitmap.getWidth();
        // These dimensions are reused as the frame size and row step for detection.
        imageHeight = sourceBitmap.getHeight();
        pipeline = new RenderPipeline();

        glView.setPipeline(pipeline);

        // create input
        imageInput = new ImageResourceInput4GLTexureView(glView, sourceBitmap);
        // The endpoint draws the filtered image into the view through the same pipeline.
        screenEndpoint = new ScreenEndpoint(pipeline);

        // make the connection between filter
        beautyFilter.addTarget(screenEndpoint);
        imageInput.addTarget(beautyFilter);
        // add input to root renderer
        pipeline.addRootRenderer(imageInput);
        // start rendering
        pipeline.startRendering();

        // Runs when the pipeline captures a frame requested by startImageProcess.
        pipeline.bitmapCallback = new RenderPipeline.RenderCallback() {
            @Override
            public final void onBitmapRendered(Bitmap bitmap) {
                // When saving fails, the listener has already received onProcessFailed and
                // imagePath is empty.
                final String imagePath = saveBitmap(bitmap);
                if (isBitmapUsable(bitmap)) {
                    bitmap.recycle();
                }
                // Cleared before the listener is told, so isProcessing reads false inside
                // onProcessCompleted.
                processing.set(false);

                PhotoLogCache.getInstance().setPhotoFileSize(new File(imagePath).length());
                PhotoLogCache.getInstance().setPhotoFileWidth(bitmap.getWidth());
                PhotoLogCache.getInstance().setPhotoFileHeight(bitmap.getHeight());
                PhotoLogCache.getInstance().setPhotoFileFormat("JPGE");

                if (null != processListener) {
                    processListener.onProcessCompleted(imagePath);
                }
            }
        };

        // Hands the latest face and body data to the beauty filter before each frame, so detection
        // results take effect on the next render.
        pipeline.preRenderListener = new RenderPipeline.PreRenderListener() {
            @Override
            public final void onPreRender() {
                if (null != beautyFilter && cvInfo != null) {
                    MDLog.i("EditProcess", "image before rending image !!!!!!!!!!");
                    beautyFilter.setMMCVInfo(cvInfo);
                }
            }
        };

        filterChooser.pipeline = pipeline;

        // Records the origin size and detection flags in the shared photo log.
        PhotoLogCache.getInstance().setPhotoOriginWidth(imageWidth);
        PhotoLogCache.getInstance().setPhotoOriginHeight(imageHeight);
        PhotoLogCache.getInstance().setPhotoDetectBodyJoint(true);
        PhotoLogCache.getInstance().setPhotoDetectFace(true);
        return true;
    }

    @Override
    public final void updateSourceImage(Bitmap bitmap) {
        // The input gets the new picture before the old one is recycled, so it never holds a
        // recycled bitmap.
        imageInput.setImage(bitmap);
        if (!sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = bitmap;

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        // Render size follows the view's layout params, not the bitmap size.
        screenEndpoint.setRenderSize(glView.getLayoutParams().width, glView.getLayoutParams().height);

        // Face detection reruns with this flag set, so rgbData, faceFrame and videoParams are
        // rebuilt and cvInfo is replaced outright, which also drops any earlier body warp data.
        sourceChanged = true;
        updateBigEyeAndThin(eyeScale, thinScale);
        sourceChanged = false;
        // The body frame is built again from the new bitmap at the next body warp.
        bodyFrame = null;

        pipeline.startRendering();
        glView.requestRender();
    }

    @Override
    public final void onResume() {
        if (null != glView) {
            glView.requestRender();
        }
    }

    @Override
    public final void clearSegmentBackground() {
        // Both segmentation end filters are removed; segmentEnabled stays set, so later face
        // detections still configure SegmentHelper.
        if (null != beautyFilter && backgroundFilter != null) {
            beautyFilter.removeFilterFromLine(backgroundFilter);
            backgroundFilter = null;
        }

        if (null != beautyFilter && segmentFilter != null) {
            beautyFilter.removeFilterFromLine(segmentFilter);
            segmentFilter = null;
        }
        if (null != glView) {
            glView.requestRender();
        }
    }

    @Override
    public final void setSegmentBackground(Bitmap background) {

        // The background filter is created once and appended as an end filter; later calls only
        // swap its bitmap. Without a beauty filter nothing is created.
        if (backgroundFilter == null) {
            if (beautyFilter != null) {
                backgroundFilter = new BackgroundFilter();
                beautyFilter.addEndFilter(backgroundFilter);
            }
        }

        if (backgroundFilter != null) {
            backgroundFilter.setBackground(background);
        }

        // A custom segment filter cannot coexist with the background filter.
        if (segmentFilter != null) {
            beautyFilter.removeFilterFromLine(segmentFilter);
            segmentFilter = null;
        }

        applySegmentChange();
    }

    /**
     * Removes any background or segment filter and appends the given filter as the new end of the
     * line.
     */
    @Override
    public final void switchSegmentFilter(BasicFilter filter) {
        if (beautyFilter == null) {
            return;
        }

        if (backgroundFilter != null) {
            beautyFilter.removeFilterFromLine(backgroundFilter);
            backgroundFilter = null;
        }

        if (segmentFilter != null) {
            beautyFilter.removeFilterFromLine(segmentFilter);
            segmentFilter = null;
        }

        segmentFilter = filter;
        beautyFilter.addEndFilter(segmentFilter);

        applySegmentChange();
    }

    @Override
    public final void updateSourceImage(String path) {
        // A path that does not decode leaves the current picture in place.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A path that does not decode leaves the current picture in place.
        if (bitmap != null) {
            updateSourceImage(bitmap);
        }
    }

    @Override
    public final void initFilters(List<MMPresetFilter> filters) {
        // A null list is rejected; an empty list is accepted and clears the filters.
        if (filters == null) {
            throw new RuntimeException("\u6ee4\u955c\u5217\u8868\u4e0d\u53ef\u8bbe\u7f6e\u4e3a\u7a7a");
        }
        presetFilters.clear();
        presetFilters.addAll(filters);
    }

    @Override
    public final synchronized void changeToFilter(int index, boolean needCallBack, float intensity) {
        // Rendering is paused while the chooser changes its filter, then restarted and a frame is
        // requested.
        pipeline.pauseRendering();
        filterChooser.setIndex(index, needCallBack, intensity);
        pipeline.startRendering();
        glView.requestRender();
    }

    @Override
    public final void setFilterOrientation(boolean type) {
        if (null != filterChooser) {
            filterChooser.SetVSplit(type);
        }
    }

    @Override
    public final synchronized void setSkinLevel(float level) {

        // Returns without changes when face functions are not available.
        if (isCvUnavailable()) {
            return;
        }

        // Gives the next detection a fresh retry budget.
        this.faceRetryCount = 0;
        if (filterChooser == null) {
            return;
        }
        // Runs face detection first when there are no face results yet, so the skin setting has
        // face data to act on.
        if (cvInfo == null) {
            updateBigEyeAndThin(eyeScale, thinScale);
        }
        filterChooser.setSkinLevel(level);
        this.skinLevel = level;
        refreshRendering();
    }

    @Override
    public final synchronized void setSkinLightingLevel(float level) {

        if (isCvUnavailable()) {
            return;
        }

        this.faceRetryCount = 0;
        if (filterChooser == null) {
            return;
        }
        if (cvInfo == null) {
            updateBigEyeAndThin(eyeScale, thinScale);
        }
        // Same order as setSkinLevel, but for the skin lighting scale.
        filterChooser.setSkinLightingScale(level);
        this.skinLightingLevel = level;
        refreshRendering();
    }

    @Override
    public final synchronized void setFilterIntensity(float percent) {
        if (filterChooser != null) {
            filterChooser.setFilterIntensity(percent);
        }
        // The restart and render request redraw the picture with the new intensity.
        if (beautyFilter != null) {
            pipeline.pauseRendering();
            pipeline.startRendering();
            glView.requestRender();
        }
    }

    @Override
    public final synchronized void setNextDefaultIntensity(float intensity) {
        if (filterChooser != null) {
            filterChooser.setNextDefaultIntensity(intensity);
        }
    }

    @Override
    public final synchronized void setSkinAndLightingLevel(float skinValue, float lightingValue) {

        if (isCvUnavailable()) {
            return;
        }
        if (filterChooser == null) {
            return;
        }
        if (cvInfo == null) {
            updateBigEyeAndThin(eyeScale, thinScale);
        }
        // Sets both values before a single refresh, so only one frame is redrawn.
        filterChooser.setSkinLevel(skinValue);
        filterChooser.setSkinLightingScale(lightingValue);
        this.skinLevel = skinValue;
        this.skinLightingLevel = lightingValue;

        refreshRendering();
        this.faceRetryCount = 0;
    }

    @Override
    public final synchronized void updateBigEye(float percent) {
        // Keeps the current thin-face value and changes only the eye value.
        updateBigEyeAndThin(percent, thinScale);
    }

    @Override
    public final synchronized void updateThinFace(float percent) {
        updateBigEyeAndThin(eyeScale, percent);
    }

    /**
     * Returns true when MediaModuleGlobalConfig reports no CV support, logging a message each
     * time.
     */
    private static boolean isCvUnavailable() {
        boolean isCanUse = MediaModuleGlobalConfig.hasCV();

        if (!isCanUse) {
            MDLog.i("ImageProcess", "\u672c\u5305\u6ca1\u6709\u5f00\u542f\u4eba\u8138\u76f8\u5173\u529f\u80fd\uff01\uff01\uff01");
        }

        return !isCanUse;
    }

    @Override
    public final synchronized void updateBigEyeAndThin(float eye, float thin) {

        if (isCvUnavailable()) {
            return;
        }

        MDLog.i("ImageProcess", "updateBigEyeAndThin %f - %f", eyeScale, thinScale);
        // Once 20 detections in a row have failed, face calls return here until the instance is
        // released.
        if (detectCount >= 20) {
            MDLog.i("ImageProcess", "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u68c0\u6d4b\u6b21\u6570 %d !,\u4e0d\u518d\u68c0\u6d4b\u4eba\u8138\u4fe1\u606f\uff0c\u6240\u6709\u4eba\u8138\u76f8\u5173\u64cd\u4f5c\u5931\u8d25", 20);
            return;
        }

        // The values are stored before the retry check, so a call that stops early still keeps the
        // request for later calls.
        eyeScale = eye;
        thinScale = thin;

        if (faceRetryCount > 5) {
            return;
        }

        // The conversion runs only when there is no data yet or the picture changed.
        if (rgbData == null || sourceChanged) {
            rgbData = ImageUtil.bitmap2RGB(sourceBitmap);
        }

        if (faceFrame == null || sourceChanged) {
            faceFrame = new MMFrameInfo();
            faceFrame.setFormat(4);
            faceFrame.setWidth(sourceBitmap.getWidth());
            faceFrame.setHeight(sourceBitmap.getHeight());
            faceFrame.setDataPtr(rgbData);
            faceFrame.setDataLen(rgbData.length);
            // The row step is the width times four, e.g. 2880 for a 720-pixel-wide picture.
            faceFrame.setStep_(imageWidth * 4);
        }

        // 初始化参数
        if (videoParams == null || sourceChanged) {
            videoParams = new MMParamsInfo(1);
        }
        // These settings are applied on every call; the warp levels come from the current thin and
        // eye values.
        videoParams.setRotateDegree(0);
        videoParams.setRestoreDegree(0);
        videoParams.setFlipedShow(false);

        videoParams.setBeautySwitch(true);
        videoParams.setSkinSwitch(true);
        videoParams.setDetect_single_frame(true);
        videoParams.setAsynchronousFaceDetect(false);
        videoParams.setWarpType(9);
        videoParams.setWarpLevel1(thinScale);
        videoParams.setWarpLevel2(eyeScale);
        videoParams.setFaceDetectDebugOn(false);
        videoParams.setUse_npd(false);


        // 检测脸部关键点
        if (videoProcessor == null) {
            videoProcessor = new VideoProcessor();
        }
        // 加载 Model
        if (!faceModelLoaded) {
            // Both model files must be valid, added in the order fd then fa; if either is missing,
            // no load is attempted and the lookup repeats next time.
            List<String> paths = new ArrayList<>();
            File fdModelFile = ModelResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");
            if ((fdModelFile != null) && FileUtil.isValidFile(fdModelFile)) {
                paths.add(fdModelFile.getAbsolutePath());
            }

            File faModelFile = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model");
            if ((faModelFile != null) && FileUtil.isValidFile(faModelFile)) {
                paths.add(faModelFile.getAbsolutePath());
            }

            modelPaths = (paths.size() == 2) ? paths : null;

            if (modelPaths != null && modelPaths.size() >= 2) {
                faceModelLoaded = videoProcessor.LoadModel(modelPaths.get(0), modelPaths.get(1));
            }
        }
        // Each detection fills a fresh info object from the shared frame and params.
        MMCVInfo mmcvInfo = new MMCVInfo();
        videoProcessor.ProcessFrame(faceFrame.getFrame(), videoParams.getParams(), mmcvInfo.getVideoInfo());
        mmcvInfo.adjustMMCVInfo(9);
        mmcvInfo.setFrontCamera(false);
        mmcvInfo.setCameraDegree(0);
        mmcvInfo.setRestoreDegree(0);
        mmcvInfo.setFrameData(rgbData);
        mmcvInfo.setWidth(imageWidth);
        mmcvInfo.setHeight(imageHeight);

        // Outside a source change only the warp points are copied, so body warp data already held
        // by cvInfo survives a face update.
        if (cvInfo == null || sourceChanged) {
            cvInfo = mmcvInfo;
        } else {
            cvInfo.dstWarpPoints = mmcvInfo.dstWarpPoints;
            cvInfo.srcWarpPoints = mmcvInfo.srcWarpPoints;
        }

        // When segmentation is on, SegmentHelper gets the model path and the bitmap size with no
        // rotation or mirroring.
        if (segmentEnabled) {
            //init segment on demand
            if (!segmentModelLoaded) {

                File sgFile = ModelResourceManager.getInstance().getResource("mmcv_android_mace_moment_sg_model");
                if (sgFile != null && FileUtil.isValidFile(sgFile)) {
                    SegmentHelper.setModelPath(sgFile.getAbsolutePath());
                }

            }
            SegmentHelper.setWidth(sourceBitmap.getWidth());
            SegmentHelper.setHeight(sourceBitmap.getHeight());
            SegmentHelper.setRotateDegree(0);
            SegmentHelper.setRestoreDegree(0);
            SegmentHelper.setIsFrontCamera(false);
            cvInfo.setVideoMode(false);
        }

        // With no face, detection recurses with both counters raised. Starting from 0, calls run
        // until faceRetryCount reaches 6, so one request tries six times and adds 6 to
        // detectCount. On return each level resets faceRetryCount to 0, so the next request gets
        // six tries again.
        if (mmcvInfo.getMaxFaceCnt() <= 0) {
            detectCount++;
            faceRetryCount++;
            updateBigEyeAndThin(eyeScale, thinScale);
        } else {
            // A found face resets the failure count and redraws with the new results.
            detectCount = 0;
            refreshRendering();
        }

        // reset the retry count
        faceRetryCount = 0;
    }

    @Override
    public final void updateBodyWrap(float p) {
        // Keeps the stored leg length and changes only the body width.
        updateBodyWarpAndLegLen(p, this.legLength);
    }

    @Override
    public final void updateLegLen(float len) {
        updateBodyWarpAndLegLen(this.bodyWarpWidth, len);
    }

    @Override
    public final synchronized void updateBodyWarpAndLegLen(float bodyWidth, float legLen) {

        if (isCvUnavailable()) {
            return;
        }

        this.bodyWarpWidth = bodyWidth;
        this.legLength = legLen;

        // Dimensions are read again from the current bitmap, which updateSourceImage may have
        // replaced.
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        // The buffer holds row bytes times height, e.g. 2880 × 1280 = 3,686,400 bytes. It is
        // copied on every call, but only used when bodyFrame is built.
        ByteBuffer buffer = ByteBuffer.allocate(sourceBitmap.getRowBytes() * sourceBitmap.getHeight());
        sourceBitmap.copyPixelsToBuffer(buffer);

        // 加载 Model
        if (!bodyModelLoaded) {
            File bodyLandmarkFile = ModelResourceManager.getInstance()
                    .getResourceThenLoad("mmcv_android_bodylandmark_model");
            if (bodyLandmarkFile != null && bodyLandmarkFile.exists()) {
                BodyLandHelper.setModelTypeAndPath(true, bodyLandmarkFile.getPath());
                // Without the model the lookup runs again on the next call.
                this.bodyModelLoaded = true;
            }
        }

        // 初始化帧数据
        if (bodyFrame == null) {
            // Built once per picture from the copied pixels with a row step of width times four.
            bodyFrame = new MMFrameInfo();
            bodyFrame.setFormat(4);
            bodyFrame.setWidth(imageWidth);
            bodyFrame.setHeight(imageHeight);
            bodyFrame.setDataPtr(buffer.array());
            bodyFrame.setDataLen(buffer.array().length);
            bodyFrame.setStep_(imageWidth * 4);
        }

        // 初始化参数
        MMParamsInfo paramsInfo = new MMParamsInfo(5);
        // Fresh params on each call, asking for single-frame body landmark detection with no
        // rotation or mirroring.
        paramsInfo.setUseTracking(true);
        paramsInfo.setRotateDegree(0);
        paramsInfo.setRestoreDegree(0);
        paramsInfo.setFlipedShow(false);
        paramsInfo.setUseTracking(true);
        paramsInfo.setBodyLandDetectSingleFrame(true);
        // The landmark result object is reused and refilled by each detection.
        if (bodyLandmarkInfo == null) {
            bodyLandmarkInfo = new BodyLandmarkPostInfo();
        }
        // A detection or warp failure is logged and skips the redraw, leaving the previous warp on
        // screen.
        try {
            BodyLandHelper.process(bodyFrame, paramsInfo, bodyLandmarkInfo);
            if (bodyWarpProcessor == null) {
                bodyWarpProcessor = new BodyWarpProcessor();
            }
            bodyWarpProcessor.setBodyWarpParam(bodyWidth, warpRatio, legLen);
            // Body warp can run before any face detection, so cvInfo is created here when it is
            // missing.
            if (cvInfo == null) {
                cvInfo = new MMCVInfo();
            }
            bodyWarpProcessor.openGradualSwitch(false);
            bodyWarpProcessor.processBodyWarp(cvInfo, imageWidth, imageHeight, 0, 0, false, bodyLandmarkInfo);
            // When both values are zero, the warp data is removed so the picture shows no body
            // change.
            if (bodyWidth == 0 && legLen == 0) {
                if (cvInfo != null && cvInfo.getBodyWarpInfo() != null) {
                    cvInfo.setBodyWarpInfo(null);
                }
            }

            refreshRendering();
        } catch (Exception e) {
            MDLog.e("ImageProcess", "Body Land Detect Error !!!");
        }

        // reset the face retry count
        this.faceRetryCount = 0;
    }

    @Override
    public final synchronized void startImageProcess(Bitmap blendBitmap, Bitmap maskBitmap, int width, int
            height) {
        // Without a pipeline nothing happens: processing stays false and no callback comes.
        if (null != pipeline) {
            processing.set(true);

            // Only images wider than the target are scaled to width by height; e.g. a 1440-wide
            // blend with width 720 is zoomed, and a 720-wide one is used as is.
            if (isBitmapUsable(blendBitmap) && blendBitmap.getWidth() > width) {
                blendBitmap = ImageUtil.zoomBitmap(blendBitmap, width, height);
            }

            if (isBitmapUsable(maskBitmap) && maskBitmap.getWidth() > width) {
                maskBitmap = ImageUtil.zoomBitmap(maskBitmap, width, height);
            }

            // The blend and mask bitmaps become one end filter applied to the captured frame.
            BasicFilter endFilter = FilterUtils.newFilter(blendBitmap, maskBitmap);
            // Rendering is paused while the filter line changes.
            pipeline.pauseRendering();
            // The end filter of an earlier capture is taken out, so only this capture's blend
            // applies.
            if (blendFilter != null) {
                beautyFilter.removeFilterFromLine(blendFilter);
            }
            blendFilter = endFilter;
            beautyFilter.addEndFilter(endFilter);
            pipeline.startRendering();
            // The flag is set before the render request, so the requested frame is the one the
            // pipeline captures for the bitmap callback.
            pipeline.captureNextFrame = true;
            // The callback set in init receives the captured bitmap, saves it and clears
            // processing.
            glView.requestRender();
        }
    }

    @Override
    public final void setImageProcessListener(ImageProcessListener imageProcessListener) {
        // Used by the capture callback and by saveBitmap on failure; a null listener is allowed.
        this.processListener = imageProcessListener;
    }

    @Override
    public final synchronized void release() {

        // Drops the CPU-side buffers and results before releasing native processors.
        this.pixelBuffer = null;
        this.rgbData = null;
        this.bodyFrame = null;
        this.faceFrame = null;
        this.cvInfo = null;

        if (videoProcessor != null) {
            videoProcessor.Release();
            videoProcessor = null;
        }
        // The source bitmap is recycled and cleared only when it is still usable.
        if (isBitmapUsable(sourceBitmap)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (null != bodyWarpProcessor) {
            bodyWarpProcessor.release();
            bodyWarpProcessor = null;
        }
        // These helpers are static, so this also clears state any other user of them holds.
        BodyLandHelper.release();
        ProcessLog.clear();

        // GL objects are torn down on the view's render thread through queueEvent; the other
        // releases run on the calling thread.
        if (null != glView) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    MDLog.i("ImageProcess", "releaseInReaderThread release ");
                    if (beautyFilter != null) {
                        beautyFilter.clearTarget();
                    }
                    if (null != imageInput) {
                        imageInput.clearTarget();
                    }
                    if (null != screenEndpoint) {
                        screenEndpoint.destroy();
                    }
                    if (null != pipeline) {
                        pipeline.destroy();
                    }
                }
            });
        }

        // Runs on the calling thread right after the GL teardown is queued, without waiting for
        // it.
        SegmentHelper.release();
    }

    private static boolean isBitmapUsable(Bitmap bitmap) {
        return null != bitmap && !bitmap.isRecycled();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to savePath and returns the absolute path. On any
     * exception it logs, tells the listener about the failure and returns an empty string.
     */
    private String saveBitmap(Bitmap bitmap) {
        try {
            File file = new File(savePath);
            file.createNewFile();
            // The stream is closed by try-with-resources even when compressing fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            MDLog.printErrStackTrace("ImageProcess", e);
            if (null != processListener) {
                processListener.onProcessFailed();
            }
        }
        return "";
    }

    /**
     * Restarts the pipeline and requests a frame when a filter line exists, then records all six
     * current beauty values in the photo log either way.
     */
    private void refreshRendering() {
        if (null != beautyFilter) {
            MDLog.i("EditProcess", "Image updateMMcvinfo rending image !!!!!!!!!!");
            pipeline.pauseRendering();
            pipeline.startRendering();
            glView.requestRender();
        }
        PhotoLogCache.getInstance().setPhotoBeautyBigeye(eyeScale);
        PhotoLogCache.getInstance().setPhotoBeautyThinface(thinScale);
        PhotoLogCache.getInstance().setPhotoBeautySkinsmooth(skinLevel);
        PhotoLogCache.getInstance().setPhotoBeautySkinwhiten(skinLightingLevel);
        PhotoLogCache.getInstance().setPhotoBeautyBodythin(bodyWarpWidth);
        PhotoLogCache.getInstance().setPhotoBeautyLegLenght(legLength);
    }

    /**
     * Turns segmentation on and reruns face detection, which configures SegmentHelper and marks
     * cvInfo as not video mode, then requests a render.
     */
    private void applySegmentChange() {
        segmentEnabled = true;
        updateBigEyeAndThin(eyeScale, thinScale);

        if (null != glView) {
            glView.requestRender();
        }
    }

}
