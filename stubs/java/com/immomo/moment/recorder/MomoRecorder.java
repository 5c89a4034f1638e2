package com.immomo.moment.recorder;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the camera recorder, which is not rebuilt: a filter handed to it is destroyed.
 */
public class MomoRecorder {

    public void addFilterToDestory(BasicFilter filter) {
        filter.destroy();
    }
}
