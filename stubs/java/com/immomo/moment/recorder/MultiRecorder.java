package com.immomo.moment.recorder;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the multi-segment recorder, which is not rebuilt: a filter handed to it is
 * destroyed.
 */
public class MultiRecorder {

    public void addFilterToDestroy(BasicFilter filter) {
        filter.destroy();
    }
}
