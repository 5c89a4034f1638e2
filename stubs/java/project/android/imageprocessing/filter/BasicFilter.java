package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Stand-in for the GL image-processing library's one-input filter. It computes no pixels: it
 * takes the texture and, while it has none, the source's size, draws, and hands the texture on.
 * The real GL library is not rebuilt.
 */
public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        if (getWidth() == 0 || getHeight() == 0) {
            setRenderSize(source.getWidth(), source.getHeight());
        }
        onDrawFrame();
    }

    @Override
    public void onDrawFrame() {
        texture_out = texture_in;
        super.onDrawFrame();
    }
}
