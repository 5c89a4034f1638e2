package com.momo.mcamera.mask;

/**
 * Stand-in for the camera effects library's big-eye filter: keeps the eye scale and the face data
 * and passes the frame through. The real library is not rebuilt.
 */
public class BigEyeFilter extends FaceDataFilter {
    private float eyeScale;

    public void setEyeScale(float eyeScale) {
        this.eyeScale = eyeScale;
    }
}
