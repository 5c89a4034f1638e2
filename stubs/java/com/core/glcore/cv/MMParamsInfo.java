package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoParams;

/** Stand-in for the camera core's parameter wrapper: its setters fill the VideoParams handed to the detectors. Not the real library. */
public class MMParamsInfo {
    private final int type;
    private final VideoParams params = new VideoParams();

    public MMParamsInfo(int type) {
        this.type = type;
    }

    public void setRotateDegree(int degree) {
        params.rotate_degree = degree;
    }

    public void setRestoreDegree(int degree) {
        params.restore_degree = degree;
    }

    public void setFlipedShow(boolean fliped) {
        params.fliped_show = fliped;
    }

    public void setBeautySwitch(boolean on) {
        params.beauty_switch = on;
    }

    public void setSkinSwitch(boolean on) {
        params.skin_switch = on;
    }

    public void setDetect_single_frame(boolean on) {
        params.detect_single_frame = on;
    }

    public void setAsynchronousFaceDetect(boolean on) {
        params.asynchronous_face_detect = on;
    }

    public void setWarpType(int warpType) {
        params.warp_type = warpType;
    }

    public void setWarpLevel1(float level) {
        params.warp_level1 = level;
    }

    public void setWarpLevel2(float level) {
        params.warp_level2 = level;
    }

    public void setFaceDetectDebugOn(boolean on) {
        params.face_detect_debug_on = on;
    }

    public void setUse_npd(boolean on) {
        params.use_npd = on;
    }

    public void setUseTracking(boolean on) {
        params.use_tracking = on;
    }

    public void setBodyLandDetectSingleFrame(boolean on) {
        params.body_land_detect_single_frame = on;
    }

    public VideoParams getParams() {
        return params;
    }
}
