package com.momo.mcamera.mask;

/**
 * Stand-in for the camera effects library's skin effect versions. The real library is not
 * rebuilt.
 */
public class VersionType {

    public enum CXSkinVersion {
        VersionType1, VersionType2, VersionType3
    }
}
