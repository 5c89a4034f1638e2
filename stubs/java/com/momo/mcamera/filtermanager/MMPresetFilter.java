package com.momo.mcamera.filtermanager;

/**
 * Stand-in for the camera effects library's preset filter description: the path of its lookup
 * image. The real library is not rebuilt.
 */
public class MMPresetFilter {
    private final String lookupImagePath;

    public MMPresetFilter(String lookupImagePath) {
        this.lookupImagePath = lookupImagePath;
    }

    public String getLookupImagePath() {
        return lookupImagePath;
    }
}
