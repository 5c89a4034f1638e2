/*
 * Builds a fixed graph: an AspectFitFilter and a NormalFilter are both initial filters of the
 * group, and they feed an AspectFitMixFilter at input locations 0 and 1. That mix filter is
 * registered as the terminal filter, and its output is passed to this group.
 */
package com.mm.mediasdk.filters;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

public final class AspectFitGroupFilter extends GroupFilter
{
    private final AspectFitMixFilter mixFilter;

    public AspectFitGroupFilter(int targetRenderWidth, int targetRenderHeight)
    {
        mixFilter = new AspectFitMixFilter(targetRenderWidth, targetRenderHeight);

        AspectFitFilter aspectFitFilter = new AspectFitFilter(targetRenderWidth, targetRenderHeight);
        NormalFilter normalFilter = new NormalFilter();

        mixFilter.registerFilterLocation(aspectFitFilter, 0);
        mixFilter.registerFilterLocation(normalFilter, 1);

        aspectFitFilter.addTarget(mixFilter);
        normalFilter.addTarget(mixFilter);
        mixFilter.addTarget(this);

        registerInitialFilter(aspectFitFilter);
        registerInitialFilter(normalFilter);

        registerTerminalFilter(mixFilter);
    }

    @Override
    public final void setRenderSize(int width, int height)
    {
        // Only delegates to the group's base size handling.
        super.setRenderSize(width, height);
    }
}
