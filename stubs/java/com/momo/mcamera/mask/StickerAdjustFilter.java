package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the camera effects library's sticker filter: passes the frame through. The real
 * library is not rebuilt.
 */
public class StickerAdjustFilter extends BasicFilter {

    public StickerAdjustFilter(Context context) {
    }
}
