package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Stand-in for the camera effects library's skin-whitening filter: keeps its version and light
 * level and passes the frame through. The real library is not rebuilt.
 */
public class AISkinWhiteningFilter extends BasicFilter {
    private VersionType.CXSkinVersion version;
    private float skinLightLevel;

    public BasicFilter getSkinWhiteningFilter(Context context, VersionType.CXSkinVersion version) {
        this.version = version;
        return this;
    }

    public void setSkinLightLevel(float skinLightLevel) {
        this.skinLightLevel = skinLightLevel;
    }
}
