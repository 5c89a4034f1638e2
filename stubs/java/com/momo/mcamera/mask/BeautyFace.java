package com.momo.mcamera.mask;

/**
 * Stand-in for the camera effects library's face-shape values of a 3D mask. The real library is
 * not rebuilt.
 */
public class BeautyFace {
    private final float bigEyeValue;
    private final float thinFaceValue;

    public BeautyFace(float bigEyeValue, float thinFaceValue) {
        this.bigEyeValue = bigEyeValue;
        this.thinFaceValue = thinFaceValue;
    }

    public float getBigEyeValue() {
        return bigEyeValue;
    }

    public float getThinFaceValue() {
        return thinFaceValue;
    }
}
