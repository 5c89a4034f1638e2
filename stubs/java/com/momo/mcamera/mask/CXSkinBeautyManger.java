package com.momo.mcamera.mask;

import android.content.Context;

/**
 * Stand-in for the camera effects library's skin-smoothing manager: holds the smoothing filter of
 * the given version and the skin level. The real library is not rebuilt.
 */
public class CXSkinBeautyManger {
    private final VersionType.CXSkinVersion version;
    private final BaseSkinComposeFilter skinBeautyFilter = new BaseSkinComposeFilter();
    private float skinLevel;

    public CXSkinBeautyManger(Context context, VersionType.CXSkinVersion version) {
        this.version = version;
    }

    public BaseSkinComposeFilter getSkinBeautyFilter() {
        return skinBeautyFilter;
    }

    public void setSkinLevel(float skinLevel) {
        this.skinLevel = skinLevel;
    }

    public float getSkinLevel() {
        return skinLevel;
    }
}
