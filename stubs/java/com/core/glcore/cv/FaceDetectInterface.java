package com.core.glcore.cv;

/**
 * Stand-in for the GL core library's mark of a filter that takes face data. The real library is
 * not rebuilt.
 */
public interface FaceDetectInterface {
    void setMMCVInfo(MMCVInfo info);
}
