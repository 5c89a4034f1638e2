package com.momocv;

/** Stand-in for the vision library's frame holder: the pixels and layout of one frame. Not the real library. */
public class MMFrame {
    public int format;
    public int width;
    public int height;
    public int step;
    public byte[] data;
    public int dataLen;
}
