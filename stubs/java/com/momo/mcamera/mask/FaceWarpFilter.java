package com.momo.mcamera.mask;

/**
 * Stand-in for the camera effects library's face-shape (thin face) filter: keeps the face data and passes the frame
 * through. The real library is not rebuilt.
 */
public class FaceWarpFilter extends FaceDataFilter {
}
