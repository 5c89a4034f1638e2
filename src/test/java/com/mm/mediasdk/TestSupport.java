/*
 * Helpers shared by the tests. picture draws a two-colour ARGB_8888 bitmap and pictureFile stores
 * one as a JPEG. laidOutView hosts a FastImageGLTextureView at a fixed pixel size in a resumed
 * activity. field reads private state by reflection, and Sink records the last frame a filter
 * pushed.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** What the tests share: pictures, a laid-out view, private state and a frame sink. */
public final class TestSupport {

    /** A picture with a face-like disc, so it is not one flat colour. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(240, 210, 180));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(90, 60, 40));
        // The disc radius is a third of the shorter side; for 600x400 that is about 133.3, centred
        // at (300, 200).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        return bitmap;
    }

    public static File pictureFile(File file, int width, int height) throws Exception {
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static FastImageGLTextureView laidOutView(int width, int height) {
        // setup() takes the activity through create, start and resume so that it can show a view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FastImageGLTextureView view = new FastImageGLTextureView(activity);
        // LayoutParams take pixels, so the view is exactly width by height once it is laid out.
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Runs the layout pass and anything posted during it before the view is returned.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so fields declared in a base
        // class are found too. The nearest declaring class wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked, so asking for the wrong type fails only at the caller,
                // with a ClassCastException.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A target that keeps the last frame it was handed. */
    public static final class Sink implements GLTextureInputRenderer {
        public int frames;
        public int texture;
        public int width;
        public int height;

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            frames++;
            this.texture = texture;
            width = source.getWidth();
            height = source.getHeight();
        }
    }
}
