package com.core.glcore.cv;

import com.momocv.MMFrame;

/** Stand-in for the camera core's frame wrapper: its setters fill the MMFrame handed to the detectors. Not the real library. */
public class MMFrameInfo {
    private final MMFrame frame = new MMFrame();

    public void setFormat(int format) {
        frame.format = format;
    }

    public void setWidth(int width) {
        frame.width = width;
    }

    public void setHeight(int height) {
        frame.height = height;
    }

    public void setDataPtr(byte[] data) {
        frame.data = data;
    }

    public void setDataLen(int dataLen) {
        frame.dataLen = dataLen;
    }

    public void setStep_(int step) {
        frame.step = step;
    }

    public MMFrame getFrame() {
        return frame;
    }
}
