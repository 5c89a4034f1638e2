/*
 * Mixes two inputs into one output of a fixed target size. For each fragment, the shader draws
 * slot 1's frame where the fragment lies inside fitRect, remapped so the rectangle covers the
 * whole frame, and draws slot 0 everywhere else. On each draw, passShaderValues computes fitRect
 * from slot 1's size, so a frame of any aspect sits centred inside the target, touching it on one
 * axis.
 */
package com.mm.mediasdk.filters;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Renders at the target size: the unchanged frame (slot 1) fitted whole inside the target and
 * centred, and the aspect-fit crop (slot 0) filling the rest.
 */
public final class AspectFitMixFilter extends MultiInputFilter
{
    /**
     * These are the output size in pixels and the box that slot 1's frame is fitted into.
     */
    private final int targetWidth, targetHeight;

    public AspectFitMixFilter(int targetWidth, int targetHeight)
    {
        // Two inputs: slot 0 fills the margins and slot 1 is the fitted frame.
        super(2);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // The output always has the target size, whatever the input sizes are.
        setRenderSize(targetWidth, targetHeight);
    }

    @Override
    protected final String getFragmentShader()
    {
        // fitCood maps fitRect onto 0..1. With fitRect (0.25, 0, 0.75, 1), x 0.5 becomes 0.5 and
        // samples slot 1, while x 0.1 becomes -0.3 and samples slot 0.
        return  " precision lowp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "uniform vec4 fitRect;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                " void main() {\n" +
                "     vec2 fitCood = (textureCoordinate - fitRect.xy) / (fitRect.zw - fitRect.xy);\n" +
                "     if (fitCood.x >= 0.0 && fitCood.x <= 1.0 && fitCood.y >= 0.0 && fitCood.y <= 1.0) {\n" +
                "         gl_FragColor = texture2D(inputImageTexture1, fitCood);\n" +
                "     } else {\n" +
                "         gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "     }\n" +
                " }\n";
    }

    @Override
    protected final void passShaderValues()
    {
        // After the base values are passed, slot 1's texture is bound on texture unit 1 for
        // inputImageTexture1.
        super.passShaderValues();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);

        // The frame keeps its aspect: it is scaled by the smaller of the two ratios and centred.
        GLTextureOutputRenderer frame = filterLocations.get(1);
        // Example: a 300x200 target and a 600x600 frame give min(0.5, 0.333) = 0.333. That makes
        // fitWidth = 600·0.333/300 = 0.667 and fitHeight = 1, giving fitRect (0.167, 0, 0.833, 1).
        float scale = Math.min(targetWidth / (float) frame.getWidth(), targetHeight / (float) frame.getHeight());
        float fitWidth = frame.getWidth() * scale / targetWidth;
        float fitHeight = frame.getHeight() * scale / targetHeight;
        // The uniform is looked up in whichever program is current at this point.
        int[] program = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
        // The rectangle is left, bottom, right, top in 0..1 texture space, centred on 0.5 on both
        // axes.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program[0], "fitRect"), (1 - fitWidth) / 2,
                (1 - fitHeight) / 2, (1 + fitWidth) / 2, (1 + fitHeight) / 2);
    }
}
