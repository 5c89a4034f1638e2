package project.android.imageprocessing.filter;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GL image-processing library's line of filters: the filters are chained in
 * list order, the first takes the frame and the last hands it on through the group. Face data
 * given to the line goes on to its filters that take it. The real GL library is not rebuilt.
 */
public class SingleLineGroupFilter extends GroupFilter implements FaceDetectInterface {
    protected final List<BasicFilter> filters = new CopyOnWriteArrayList<>();
    private float intensity = 1.0f;

    public SingleLineGroupFilter(List<BasicFilter> filters) {
        this.filters.addAll(filters);
        relink();
    }

    protected void relink() {
        initialFilters.clear();
        terminalFilters.clear();
        for (int i = 0; i < filters.size(); i++) {
            BasicFilter filter = filters.get(i);
            filter.clearTarget();
            if (i > 0) {
                filters.get(i - 1).addTarget(filter);
            }
        }
        if (!filters.isEmpty()) {
            registerInitialFilter(filters.get(0));
            BasicFilter last = filters.get(filters.size() - 1);
            last.addTarget(this);
            registerTerminalFilter(last);
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        for (BasicFilter filter : filters) {
            if (filter instanceof FaceDetectInterface) {
                ((FaceDetectInterface) filter).setMMCVInfo(info);
            }
        }
    }

    @Override
    public void destroy() {
        initialFilters.clear();
        terminalFilters.clear();
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }
}
