package com.core.glcore.config;

/** Stand-in for the camera core's global module switches: whether the face module is in (on by default). Not the real library. */
public class MediaModuleGlobalConfig {
    private static boolean hasCV = true;

    public static boolean hasCV() {
        return hasCV;
    }

    public static void setHasCV(boolean on) {
        hasCV = on;
    }
}
