package com.momocv.videoprocessor;

/** Stand-in for the vision library's detection parameters: a plain data holder. Not the real library. */
public class VideoParams {
    public int rotate_degree;
    public int restore_degree;
    public int warp_type;
    public boolean fliped_show;
    public boolean beauty_switch;
    public boolean skin_switch;
    public boolean detect_single_frame;
    public boolean asynchronous_face_detect;
    public boolean face_detect_debug_on;
    public boolean use_npd;
    public boolean use_tracking;
    public boolean body_land_detect_single_frame;
    public float warp_level1;
    public float warp_level2;
}
