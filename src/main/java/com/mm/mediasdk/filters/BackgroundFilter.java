package com.mm.mediasdk.filters;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

/**
 * Shows the background bitmap where the frame coming in is transparent (the part the
 * segmentation took out) and the frame elsewhere. The frame goes unchanged to slot 0 of the mix
 * and, through a BitmapTextureFilter, as the background's texture to slot 1.
 */
public final class BackgroundFilter extends GroupFilter
{
    /**
     * Holds the background bitmap. setBackground only replaces this filter's bitmap field.
     */
    private final BitmapTextureFilter backgroundTextureFilter = new BitmapTextureFilter();

    public BackgroundFilter()
    {
        NormalFilter frameFilter = new NormalFilter();
        MultiInputFilter mixFilter = new MultiInputFilter(2)
        {
            @Override
            protected String getFragmentShader()
            {
                // Where the frame's alpha is 1 the frame shows, and where it is 0 the background
                // shows. The background is read with y flipped because a bitmap's rows are
                // uploaded top row first.
                return  " precision lowp float;\n" +
                        "uniform sampler2D inputImageTexture0;\n" +
                        "uniform sampler2D inputImageTexture1;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        " void main() {\n" +
                        "     vec4 frame = texture2D(inputImageTexture0, textureCoordinate);\n" +
                        "     vec4 background = texture2D(inputImageTexture1, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
                        "     gl_FragColor = mix(background, frame, frame.a);\n" +
                        " }\n";
            }
        };

        // The slot numbers must match the shader: 0 for the frame, 1 for the background.
        mixFilter.registerFilterLocation(frameFilter, 0);
        mixFilter.registerFilterLocation(backgroundTextureFilter, 1);

        frameFilter.addTarget(mixFilter);
        backgroundTextureFilter.addTarget(mixFilter);
        mixFilter.addTarget(this);

        // Both take the incoming frame, and the mix is the group's only output.
        registerInitialFilter(frameFilter);
        registerInitialFilter(backgroundTextureFilter);
        registerTerminalFilter(mixFilter);
    }

    /**
     * The background shown from the next frame on; it may come again with another bitmap.
     */
    public void setBackground(Bitmap background)
    {
        // The reference is kept rather than copied, so the bitmap must stay unrecycled while it is
        // shown.
        backgroundTextureFilter.bitmap = background;
    }
}
