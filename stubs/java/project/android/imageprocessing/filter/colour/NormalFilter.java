package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL image-processing library's pass-through filter. The real GL library is not
 * rebuilt.
 */
public class NormalFilter extends BasicFilter {
}
