package com.momo.mcamera.mask;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in base of the camera effects library's face filters: keeps the face data it is given and
 * passes the frame through. The real library is not rebuilt.
 */
public abstract class FaceDataFilter extends BasicFilter implements FaceDetectInterface {
    private MMCVInfo mmcvInfo;

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        this.mmcvInfo = info;
    }
}
