package com.momo.mcamera.mask;

/**
 * Stand-in for the camera effects library's blush filter: keeps the intensity and the face data
 * and passes the frame through. The real library is not rebuilt.
 */
public class FaceBlushFilter extends FaceDataFilter {
    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
