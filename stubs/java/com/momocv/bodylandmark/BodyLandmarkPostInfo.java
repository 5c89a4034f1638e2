package com.momocv.bodylandmark;

/** Stand-in for the vision library's body-landmark result: a plain data holder. Not the real library. */
public class BodyLandmarkPostInfo {
    public int bodyNum;
}
