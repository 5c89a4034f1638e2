package com.momocv.videoprocessor;

/** Stand-in for the vision library's detection output: face count and warp points. Not the real library. */
public class VideoInfo {
    public int facesNum;
    public float[] dstWarpPoints;
    public float[] srcWarpPoints;
}
