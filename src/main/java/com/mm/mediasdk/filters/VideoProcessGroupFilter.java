package com.mm.mediasdk.filters;

import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The whole recorder chain in one line; without filters it passes the frame through.
 */
public class VideoProcessGroupFilter extends DokiSingleLineGroupFilter implements ICVInfoListenerOperator
{
    /**
     * ICVInfoListenerOperator declares no methods, so implementing it only marks this chain.
     */
    public VideoProcessGroupFilter(List<BasicFilter> filters)
    {
        super(filters);
    }
}
