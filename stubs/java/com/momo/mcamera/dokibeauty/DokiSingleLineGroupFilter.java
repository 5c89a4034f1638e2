package com.momo.mcamera.dokibeauty;

import com.core.glcore.cv.MMCVInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the camera effects library's beauty line: keeps the face data it is given and
 * hands it to the filters of its line that take it; filters handed to it are destroyed at its
 * next draw. The real library is not rebuilt.
 */
public class DokiSingleLineGroupFilter extends SingleLineGroupFilterPlus {
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();
    private MMCVInfo mmcvInfo;

    public DokiSingleLineGroupFilter(List<BasicFilter> filters) {
        super(filters);
    }

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        this.mmcvInfo = info;
        super.setMMCVInfo(info);
    }

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (!terminalFilters.contains(source)) {
            for (BasicFilter filter : filtersToDestroy) {
                filter.destroy();
            }
            filtersToDestroy.clear();
        }
        super.newTextureReady(texture, source, newData);
    }
}
