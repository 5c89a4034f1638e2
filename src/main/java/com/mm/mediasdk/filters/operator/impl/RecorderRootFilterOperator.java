/*
 * Wraps a recorder chain's root VideoProcessGroupFilter as its IRecorderRootFilterOperator. The
 * filter is set once in the constructor and never replaced.
 */
package com.mm.mediasdk.filters.operator.impl;

import com.mm.mediasdk.filters.VideoProcessGroupFilter;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;

/**
 * Holds the root filter of a recorder's chain.
 */
public class RecorderRootFilterOperator implements IRecorderRootFilterOperator {
    private final VideoProcessGroupFilter rootFilter;

    public RecorderRootFilterOperator(VideoProcessGroupFilter rootFilter) {
        this.rootFilter = rootFilter;
    }
}
