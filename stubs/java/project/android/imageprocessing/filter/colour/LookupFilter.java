package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the GL image-processing library's colour lookup filter: it holds the path of the
 * preset's lookup image and passes the frame through. The real GL library is not rebuilt.
 */
public class LookupFilter extends BasicFilter {
    private final String lookupImagePath;

    public LookupFilter(String lookupImagePath) {
        this.lookupImagePath = lookupImagePath;
    }
}
