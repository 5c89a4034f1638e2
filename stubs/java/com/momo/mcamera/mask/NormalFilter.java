package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the camera effects library's pass-through filter: passes the frame through. The real library is
 * not rebuilt.
 */
public class NormalFilter extends BasicFilter {
}
