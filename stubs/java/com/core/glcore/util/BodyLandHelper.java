package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.momocv.MMFrame;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

/** Stand-in for the camera core's body-landmark helper: reports one body when a model is set and the frame has data. Not the real library. */
public class BodyLandHelper {
    private static String modelPath;

    public static void setModelTypeAndPath(boolean type, String path) {
        modelPath = path;
    }

    public static boolean process(MMFrameInfo frameInfo, MMParamsInfo params, BodyLandmarkPostInfo out) {
        MMFrame frame = frameInfo == null ? null : frameInfo.getFrame();
        if (modelPath != null && frame != null && frame.data != null && frame.dataLen > 0) {
            out.bodyNum = 1;
            return true;
        }
        out.bodyNum = 0;
        return false;
    }

    public static void release() {
        modelPath = null;
    }
}
