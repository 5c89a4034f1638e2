package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoInfo;

/** Stand-in for the camera core's vision result: warp points taken from the detector's VideoInfo, plus frame settings. Not the real library. */
public class MMCVInfo {
    public float[] dstWarpPoints;
    public float[] srcWarpPoints;

    private final VideoInfo videoInfo = new VideoInfo();
    private int maxFaceCnt;
    private boolean frontCamera;
    private int cameraDegree;
    private int restoreDegree;
    private byte[] frameData;
    private int width;
    private int height;
    private boolean videoMode;
    private float[] bodyWarpInfo;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void adjustMMCVInfo(int warpType) {
        dstWarpPoints = videoInfo.dstWarpPoints == null ? null : videoInfo.dstWarpPoints.clone();
        srcWarpPoints = videoInfo.srcWarpPoints == null ? null : videoInfo.srcWarpPoints.clone();
        maxFaceCnt = videoInfo.facesNum;
    }

    public int getMaxFaceCnt() {
        return maxFaceCnt;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public float[] getBodyWarpInfo() {
        return bodyWarpInfo;
    }

    public void setBodyWarpInfo(float[] bodyWarpInfo) {
        this.bodyWarpInfo = bodyWarpInfo;
    }
}
