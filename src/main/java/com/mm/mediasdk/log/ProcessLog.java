package com.mm.mediasdk.log;

import com.mm.mediasdk.log.cache.PhotoLogCache;

/**
 * The processing log of the image editor.
 */
public class ProcessLog {

    /**
     * Drops what the photo log holds.
     */
    public static void clear() {
        // The cache is one per process, so this clears it for every editor.
        PhotoLogCache.getInstance().clear();
    }
}
