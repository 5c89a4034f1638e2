package project.android.imageprocessing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL image-processing library's pipeline: holds the surface size and the root
 * renderers, and draws them each frame while rendering is started; filters handed to it are
 * destroyed at the next frame. The real GL library is not rebuilt.
 */
public class FastImageProcessingPipeline {
    private final List<GLTextureOutputRenderer> rootRenderers = new CopyOnWriteArrayList<>();
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();
    private boolean rendering;
    private int width;
    private int height;

    public void addRootRenderer(GLTextureOutputRenderer renderer) {
        rootRenderers.add(renderer);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onDrawFrame() {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
        if (rendering) {
            for (GLTextureOutputRenderer renderer : rootRenderers) {
                renderer.onDrawFrame();
            }
        }
    }

    public void destroy() {
        rendering = false;
        for (GLTextureOutputRenderer renderer : rootRenderers) {
            renderer.destroy();
        }
        rootRenderers.clear();
    }
}
