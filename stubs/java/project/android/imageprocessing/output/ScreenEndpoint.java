package project.android.imageprocessing.output;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL image-processing library's screen output: the last target of the chain,
 * which takes the last frame (the real one draws it on screen). The real GL library is not
 * rebuilt.
 */
public class ScreenEndpoint implements GLTextureInputRenderer {
    private final FastImageProcessingPipeline pipeline;
    private int texture;
    private int width;
    private int height;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        this.texture = texture;
    }

    public void destroy() {
        texture = 0;
    }
}
