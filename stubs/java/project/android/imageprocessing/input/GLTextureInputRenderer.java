package project.android.imageprocessing.input;

/**
 * Stand-in for the GL image-processing library's renderer input: a target that takes a texture.
 * The real GL library is not rebuilt.
 */
public interface GLTextureInputRenderer {
    void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData);
}
