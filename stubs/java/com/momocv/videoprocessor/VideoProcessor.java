package com.momocv.videoprocessor;

import com.momocv.MMFrame;

import java.io.File;

/**
 * Stand-in for the face-detection engine's frame processor: no detector is rebuilt. With models
 * loaded and a frame that is not one flat colour it reports one face, a box centred in the frame
 * with warp points moved by the warp levels. Not the real engine.
 */
public class VideoProcessor {
    private boolean modelLoaded;

    public boolean LoadModel(String fdModelPath, String faModelPath) {
        modelLoaded = fdModelPath != null && faModelPath != null
                && new File(fdModelPath).exists() && new File(faModelPath).exists();
        return modelLoaded;
    }

    public boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        if (!modelLoaded || frame == null || params == null || !hasDetail(frame)) {
            info.facesNum = 0;
            info.srcWarpPoints = null;
            info.dstWarpPoints = null;
            return false;
        }
        float cx = frame.width / 2f;
        float cy = frame.height / 2f;
        float hw = frame.width / 4f;
        float hh = frame.height / 4f;
        float[] src = {
                cx - hw, cy - hh,
                cx + hw, cy - hh,
                cx + hw, cy + hh,
                cx - hw, cy + hh
        };
        float xScale = 1 - 0.2f * params.warp_level1;
        float yScale = 1 + 0.2f * params.warp_level2;
        float[] dst = new float[src.length];
        for (int i = 0; i < src.length; i += 2) {
            dst[i] = cx + (src[i] - cx) * xScale;
            dst[i + 1] = cy + (src[i + 1] - cy) * yScale;
        }
        info.facesNum = 1;
        info.srcWarpPoints = src;
        info.dstWarpPoints = dst;
        return true;
    }

    public void Release() {
        modelLoaded = false;
    }

    /** Whether some 4-byte pixel of data[0..dataLen) differs from the first. */
    private static boolean hasDetail(MMFrame frame) {
        byte[] data = frame.data;
        if (data == null) {
            return false;
        }
        int len = Math.min(frame.dataLen, data.length);
        for (int i = 4; i + 4 <= len; i += 4) {
            for (int k = 0; k < 4; k++) {
                if (data[i + k] != data[k]) {
                    return true;
                }
            }
        }
        return false;
    }
}
