package project.android.imageprocessing.filter;

import java.util.List;

/**
 * Stand-in for the GL image-processing library's line of filters that can change: a filter added
 * at the head or the end, or removed, and the line stays chained. The real GL library is not
 * rebuilt.
 */
public class SingleLineGroupFilterPlus extends SingleLineGroupFilter {

    public SingleLineGroupFilterPlus(List<BasicFilter> filters) {
        super(filters);
    }

    public void addHeadFilter(BasicFilter filter) {
        filters.add(0, filter);
        relink();
    }

    public void addEndFilter(BasicFilter filter) {
        filters.add(filter);
        relink();
    }

    public void removeFilterFromLine(BasicFilter filter) {
        if (filters.remove(filter)) {
            filter.clearTarget();
            relink();
        }
    }
}
