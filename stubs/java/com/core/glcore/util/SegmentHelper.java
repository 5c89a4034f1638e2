/*
 * Each setter stores one static setting; release resets all to null, zero or false.
 */
package com.core.glcore.util;

/** Stand-in for the camera core's segmentation helper: keeps the settings it is given. Not the real library. */
public class SegmentHelper {
    private static String modelPath;
    private static int width;
    private static int height;
    private static int rotateDegree;
    private static int restoreDegree;
    private static boolean isFrontCamera;

    public static void setModelPath(String path) {
        modelPath = path;
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHeight(int h) {
        height = h;
    }

    public static void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public static void setRestoreDegree(int degree) {
        restoreDegree = degree;
    }

    public static void setIsFrontCamera(boolean front) {
        isFrontCamera = front;
    }

    public static void release() {
        modelPath = null;
        width = 0;
        height = 0;
        rotateDegree = 0;
        restoreDegree = 0;
        isFrontCamera = false;
    }
}
