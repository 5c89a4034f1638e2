/*
 * Forwards an output texture through a filter chain without drawing: the size setters raise a flag
 * only when a value actually changes, and onDrawFrame clears that flag before binding the quad,
 * the texture coordinates chosen by curRotation and texture_in, then hands texture_out to each
 * target along with whether markAsDirty was called since the previous frame.
 */
package project.android.imageprocessing.input;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GL image-processing library's base renderer. It draws nothing: a draw takes
 * up a changed size, passes the shader values and hands the output texture on to every target.
 * The real GL library is not rebuilt.
 */
public abstract class GLTextureOutputRenderer {
    private static final float[][] TEXTURE_COORDS = {
            {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
            {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f},
            {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f},
            {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f}};

    protected int texture_in;
    protected int texture_out;
    protected int curRotation;
    protected FloatBuffer renderVertices = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    protected FloatBuffer[] textureVertices = new FloatBuffer[4];
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;

    protected final List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();
    private int width;
    private int height;
    private boolean sizeChanged;
    private boolean dirty;

    public GLTextureOutputRenderer() {
        for (int i = 0; i < 4; i++) {
            textureVertices[i] = floatBuffer(TEXTURE_COORDS[i]);
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            sizeChanged = true;
        }
    }

    public void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            sizeChanged = true;
        }
    }

    public void setRenderSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void addTarget(GLTextureInputRenderer target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public void clearTarget() {
        targets.clear();
    }

    public void unlockRenderBuffer() {
    }

    public void markAsDirty() {
        dirty = true;
    }

    public void onDrawFrame() {
        if (sizeChanged) {
            sizeChanged = false;
            handleSizeChange();
        }
        passShaderValues();
        boolean newData = dirty;
        dirty = false;
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture_out, this, newData);
        }
    }

    public void destroy() {
        releaseFrameBuffer();
        targets.clear();
    }

    public void releaseFrameBuffer() {
    }

    protected void handleSizeChange() {
    }

    protected void passShaderValues() {
        renderVertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureVertices[curRotation].position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n"
                + "}\n";
    }
}
