package com.momo.mcamera.mask;

/**
 * Stand-in for the camera effects library's body-shape filter: keeps the face data and passes the frame
 * through. The real library is not rebuilt.
 */
public class BodyWarpFilter extends FaceDataFilter {
}
