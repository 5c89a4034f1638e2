package com.immomo.moment.mediautils;

import com.core.glcore.cv.MMCVInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

/** Stand-in for the media library's body-warp processor: with a body found, puts its warp values on the MMCVInfo. Not the real library. */
public class BodyWarpProcessor {
    private float bodyWidth;
    private float ratio;
    private float legLen;
    private boolean gradualSwitch;

    public void setBodyWarpParam(float bodyWidth, float ratio, float legLen) {
        this.bodyWidth = bodyWidth;
        this.ratio = ratio;
        this.legLen = legLen;
    }

    public void openGradualSwitch(boolean open) {
        this.gradualSwitch = open;
    }

    public void processBodyWarp(MMCVInfo cvInfo, int width, int height, int rotateDegree, int restoreDegree,
            boolean isFront, BodyLandmarkPostInfo postInfo) {
        if (postInfo != null && postInfo.bodyNum > 0) {
            cvInfo.setBodyWarpInfo(new float[]{bodyWidth, ratio, legLen});
        }
    }

    public void release() {
    }
}
