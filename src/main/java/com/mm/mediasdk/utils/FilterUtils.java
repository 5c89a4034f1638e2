/*
 * Builds two kinds of filters. One is a single-lookup group for a preset chosen by index. The
 * other is the end filter of a capture: when a usable blend bitmap is given, it is copied, cut by
 * the mask's alpha through a DST_IN draw, and wrapped in the private BlendFilter. BlendFilter
 * registers itself as its own second input, so the overlay texture goes to slot 1 beside the
 * incoming frame in slot 0.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.filter.colour.LookupFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Builds the preset filters and the end filter of a capture.
 */
public class FilterUtils {

    /**
     * A new filter group for the preset at index, or null for an index outside the list.
     */
    public static BasicFilter getFilterGroupByIndex(int index, List<MMPresetFilter> presetFilters) {
        // Returns null for a null list, a negative index, or an index at or past the end; with two
        // presets, index 2 gives null.
        if (presetFilters == null || index < 0 || index >= presetFilters.size()) {
            return null;
        }
        List<BasicFilter> filters = new ArrayList<>();
        // A new LookupFilter is built on every call, so groups are never shared.
        filters.add(new LookupFilter(presetFilters.get(index).getLookupImagePath()));
        return new SingleLineGroupFilter(filters);
    }

    /**
     * The end filter of a capture: the blend bitmap drawn over the frame where the mask lets it
     * (the whole frame without a mask), or a pass-through filter without a usable blend bitmap.
     */
    public static BasicFilter newFilter(Bitmap blendBitmap, Bitmap maskBitmap) {
        // A null or recycled blend bitmap gives a pass-through filter.
        if (!isBitmapUsable(blendBitmap)) {
            return new NormalFilter();
        }
        // The mutable copy leaves the caller's bitmap untouched and can take a Canvas. BlendFilter
        // owns the copy and recycles it in destroy.
        Bitmap overlay = blendBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (isBitmapUsable(maskBitmap)) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the overlay only where the mask has alpha, scaled by that alpha. The
            // mask is stretched to the overlay's size, so the two sizes may differ.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            new Canvas(overlay).drawBitmap(maskBitmap, null,
                    new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), paint);
        }
        return new BlendFilter(overlay);
    }

    private static boolean isBitmapUsable(Bitmap bitmap) {
        return null != bitmap && !bitmap.isRecycled();
    }

    /**
     * Shows the overlay bitmap over the frame by the overlay's alpha.
     */
    private static final class BlendFilter extends MultiInputFilter {
        private final Bitmap overlayBitmap;
        private int overlayTexture;

        BlendFilter(Bitmap overlayBitmap) {
            super(2);
            this.overlayBitmap = overlayBitmap;
        }

        @Override
        protected String getFragmentShader() {
            // The overlay is sampled with y flipped, and the output keeps the frame's alpha. At
            // overlay alpha 0.25, the colour is 75% frame and 25% overlay.
            return "precision lowp float;\n" +
                    "uniform sampler2D inputImageTexture0;\n" +
                    "uniform sampler2D inputImageTexture1;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    vec4 frame = texture2D(inputImageTexture0, textureCoordinate);\n" +
                    "    vec4 overlay = texture2D(inputImageTexture1, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
                    "    gl_FragColor = vec4(mix(frame.rgb, overlay.rgb, overlay.a), frame.a);\n" +
                    "}\n";
        }

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            // When fewer than two slots are registered or the frame comes from a new source, the
            // slots are rebuilt: the source goes to 0 and this filter, standing for the overlay,
            // goes to 1.
            if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
                clearRegisteredFilterLocations();
                registerFilterLocation(source, 0);
                registerFilterLocation(this, 1);
            }
            // The overlay is uploaded the first time a frame arrives, and the texture is reused
            // after that.
            if (overlayTexture == 0) {
                overlayTexture = ImageHelper.bitmapToTexture(overlayBitmap);
            }
            // The overlay is reported under slot 1 before the frame is reported under slot 0.
            super.newTextureReady(overlayTexture, this, newData);
            super.newTextureReady(texture, source, newData);
        }

        @Override
        public void destroy() {
            // The texture is deleted and marked 0, and the overlay copy this filter owns is
            // recycled.
            super.destroy();
            if (overlayTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
                overlayTexture = 0;
            }
            overlayBitmap.recycle();
        }
    }
}
