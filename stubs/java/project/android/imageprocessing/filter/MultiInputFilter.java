package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL image-processing library's multi-input filter: each registered source has
 * a slot, and the filter draws once every registered slot has delivered a texture since its last
 * draw, at the size of the source in slot 0 while it has none. The real GL library is not rebuilt.
 */
public class MultiInputFilter extends BasicFilter {
    protected final List<GLTextureOutputRenderer> filterLocations = new ArrayList<>();
    protected final int[] textures;
    private final boolean[] delivered;

    public MultiInputFilter(int inputs) {
        textures = new int[inputs];
        delivered = new boolean[inputs];
    }

    public void registerFilterLocation(GLTextureOutputRenderer filter, int location) {
        while (filterLocations.size() <= location) {
            filterLocations.add(null);
        }
        filterLocations.set(location, filter);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
        Arrays.fill(delivered, false);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        int location = filterLocations.indexOf(source);
        if (location < 0) {
            return;
        }
        if (newData) {
            markAsDirty();
        }
        textures[location] = texture;
        delivered[location] = true;
        for (int i = 0; i < filterLocations.size(); i++) {
            if (filterLocations.get(i) != null && !delivered[i]) {
                return;
            }
        }
        Arrays.fill(delivered, false);
        texture_in = textures[0];
        GLTextureOutputRenderer first = filterLocations.get(0);
        if ((getWidth() == 0 || getHeight() == 0) && first != null) {
            setRenderSize(first.getWidth(), first.getHeight());
        }
        onDrawFrame();
    }
}
