package project.android.imageprocessing.filter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL image-processing library's filter group: a frame from outside goes to the
 * initial filters (straight on when there are none), a frame from a terminal filter goes on to
 * the group's targets at that filter's size. The real GL library is not rebuilt.
 */
public class GroupFilter extends BasicFilter {
    protected final List<BasicFilter> initialFilters = new CopyOnWriteArrayList<>();
    protected final List<BasicFilter> terminalFilters = new CopyOnWriteArrayList<>();

    protected void registerInitialFilter(BasicFilter filter) {
        initialFilters.add(filter);
    }

    protected void registerTerminalFilter(BasicFilter filter) {
        terminalFilters.add(filter);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (terminalFilters.contains(source) || initialFilters.isEmpty()) {
            setRenderSize(source.getWidth(), source.getHeight());
            for (GLTextureInputRenderer target : targets) {
                target.newTextureReady(texture, this, newData);
            }
        } else {
            for (BasicFilter filter : initialFilters) {
                filter.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void setRenderSize(int width, int height) {
        for (BasicFilter filter : terminalFilters) {
            filter.setRenderSize(width, height);
        }
        super.setRenderSize(width, height);
    }

    @Override
    public void destroy() {
        Set<BasicFilter> filters = new LinkedHashSet<>(initialFilters);
        filters.addAll(terminalFilters);
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }
}
