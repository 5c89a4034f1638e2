package com.mm.mediasdk.filters;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * One line of the recorder chain: the filters in list order.
 */
public class LineGroupFilter extends SingleLineGroupFilterPlus
{
    public LineGroupFilter(List<BasicFilter> filters)
    {
        // The list goes to the base class unchanged, and its order is the chain order.
        super(filters);
    }
}
