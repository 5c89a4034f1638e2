/*
 * Draws a 600x400 picture, saves it as a JPEG in a temporary folder, then opens it in an
 * ImageProcessImpl editor shown in a 300x200 FastImageGLTextureView inside a Robolectric activity.
 * Two preset filters are loaded and the second is chosen at intensity 1. A save is then started,
 * and its listener prints the saved path with the size decoded from the file's header. The main
 * looper is idled after layout, after the save starts and after release, so that work queued on it
 * runs in that order.
 */
package com.mm.mediasdk.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.mm.mediasdk.IImageProcess;
import com.mm.mediasdk.ImageProcessImpl;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import project.android.imageprocessing.FastImageGLTextureView;

/**
 * Plays the app: opens a picture into the editor shown in a view, picks a preset filter and saves
 * the result as a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditExample {

    @Test
    public void editAndSave() throws Exception {
        // mkdirs returns false when the folder already exists, and that result is ignored, so a
        // second run reuses the folder.
        File dir = new File(System.getProperty("java.io.tmpdir"), "mediasdk-example");
        dir.mkdirs();
        File picture = new File(dir, "picture.jpg");
        // The picture is a warm flat colour with a blue circle of radius 120 at its centre (300,
        // 200), so any filter change is visible.
        Bitmap drawn = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(Color.rgb(250, 220, 180));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 90, 160));
        canvas.drawCircle(300, 200, 120, paint);
        // The stream is closed before the editor reads the file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            drawn.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FastImageGLTextureView view = new FastImageGLTextureView(activity);
        // The view is 300x200, half the picture's size on each side.
        root.addView(view, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(root);
        // Runs the work that activity setup and layout queued, so the view is attached and sized
        // before the editor uses it.
        ShadowLooper.idleMainLooper();

        final File output = new File(dir, "edited.jpg");
        ImageProcessImpl editor = new ImageProcessImpl();
        // The editor's init returning false is treated as a picture that could not be opened.
        if (!editor.init(activity, picture.getPath(), view, output.getPath())) {
            throw new IllegalStateException("the picture did not open");
        }
        // Index 0 is the warm lookup and index 1 is the cool one.
        editor.initFilters(Arrays.asList(new MMPresetFilter("lookup/warm.png"), new MMPresetFilter("lookup/cool.png")));
        // Picks index 1, the cool preset, at full intensity with needCallBack false.
        editor.changeToFilter(1, false, 1);
        // The listener is set before the save is started.
        editor.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            @Override
            public void onProcessCompleted(String path) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so outWidth and outHeight are filled without decoding
                // any pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                System.out.println("Saved " + path + " (" + options.outWidth + "x" + options.outHeight + ")");
            }

            @Override
            public void onProcessFailed() {
                System.out.println("Saving failed");
            }
        });
        // Starts the save with no blend bitmap, no mask and zero sizes.
        editor.startImageProcess(null, null, 0, 0);
        // Lets the save's queued work, and with it the listener, run before release.
        ShadowLooper.idleMainLooper();
        editor.release();
        // Runs whatever release queued on the main looper.
        ShadowLooper.idleMainLooper();
    }
}
