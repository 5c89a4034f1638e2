/*
 * Tests ImageProcessImpl under Robolectric by opening a picture against a laid-out 300x200 view
 * and driving the editor through its public calls. Private state is then read through
 * TestSupport.field to check decode sizes, the end of the filter chain, bitmap recycling and the
 * saved JPEG. The listener that openPicture registers records completions and failures in order,
 * and the save tests compare that list exactly. Work the editor queues on the main looper only
 * runs when ShadowLooper.idleMainLooper is called, so each assertion on queued work comes after an
 * idle.
 */
package com.mm.mediasdk;

import static com.mm.mediasdk.TestSupport.field;
import static com.mm.mediasdk.TestSupport.laidOutView;
import static com.mm.mediasdk.TestSupport.picture;
import static com.mm.mediasdk.TestSupport.pictureFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.glcore.config.Size;
import com.mm.mediasdk.filters.AspectFitGroupFilter;
import com.mm.mediasdk.render.RenderPipeline;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessImplTest {
    /**
     * Gives each test a fresh directory for the picture files and output paths, and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an
     * uninitialised editor.
     */
    private final ImageProcessImpl editor = new ImageProcessImpl();
    /**
     * Holds entries such as "completed <path>" or "failed", in the order the listener was called.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Initialises the editor with a 600x400 in-memory picture, registers the recording listener,
     * then idles the looper so setup queued by init has run before the caller asserts.
     */
    private FastImageGLTextureView openPicture(String output) {
        FastImageGLTextureView view = laidOutView(300, 200);
        assertTrue(editor.init(view.getContext(), picture(600, 400), view, output));
        editor.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            @Override
            public void onProcessCompleted(String path) {
                events.add("completed " + path);
            }

            @Override
            public void onProcessFailed() {
                events.add("failed");
            }
        });
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** Opens a 1600x1200 picture file and gives the size it was decoded at. */
    private String openBigPictureFile(FastImageGLTextureView view) throws Exception {
        // Writes a 1600x1200 JPEG so that the decoded size shows how far init scaled the file
        // down.
        File file = pictureFile(folder.newFile("big.jpg"), 1600, 1200);
        assertTrue(editor.init(view.getContext(), file.getPath(), view, "out.jpg"));
        Bitmap source = field(editor, "sourceBitmap");
        return source.getWidth() + "x" + source.getHeight();
    }

    @Test
    public void initFromPathDecodesWithinTheScreen() throws Exception {
        FastImageGLTextureView view = laidOutView(300, 200);
        // 320x240 keeps the 4:3 shape of 1600x1200, shrunk five times on each side.
        assertEquals("320x240", openBigPictureFile(view));

        File notPicture = folder.newFile("notes.txt");
        // A text file does not decode as a picture, so init returns false; a fresh editor is used
        // so the one already opened is left alone.
        assertFalse(new ImageProcessImpl().init(view.getContext(), notPicture.getPath(), view, "out.jpg"));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void initFromPathDecodesAtMost720x1280() throws Exception {
        // On this 1080x1920dp screen, 720x540 is 1600x1200 scaled to a width of 720 with 4:3 kept,
        // so the decode is capped there rather than at the screen size.
        assertEquals("720x540", openBigPictureFile(laidOutView(300, 200)));
    }

    @Test
    public void initWithPreviewSizeEndsTheChainAtThatSize() throws Exception {
        FastImageGLTextureView view = laidOutView(300, 200);
        editor.init(view.getContext(), picture(600, 400), view, "out.jpg", new Size(200, 200));
        ShadowLooper.idleMainLooper();
        // The filters list of the beauty group is the chain in order, so its last entry is the
        // stage that ends the chain.
        DokiSingleLineGroupFilter chain = field(editor, "beautyFilter");
        List<BasicFilter> line = field(chain, "filters");
        BasicFilter end = line.get(line.size() - 1);
        assertTrue(end instanceof AspectFitGroupFilter);
        assertEquals(200, end.getWidth());
        assertEquals(200, end.getHeight());
    }

    @Test
    public void updateSourceImageReplacesThePicture() throws Exception {
        openPicture("out.jpg");
        Bitmap old = field(editor, "sourceBitmap");
        Bitmap replacement = picture(200, 100);
        editor.updateSourceImage(replacement);
        // The swap is queued, so the recycling and the new field values are checked only after
        // idling.
        ShadowLooper.idleMainLooper();
        assertTrue(old.isRecycled());
        assertSame(replacement, field(editor, "sourceBitmap"));
        assertEquals(200, ((GLTextureOutputRenderer) field(editor, "imageInput")).getWidth());

        File file = pictureFile(folder.newFile("next.jpg"), 120, 80);
        // There is no idle before these checks, so replacing the picture from a path has to
        // recycle and store the new bitmap within the call itself.
        editor.updateSourceImage(file.getPath());
        assertTrue(replacement.isRecycled());
        assertEquals(120, ((Bitmap) field(editor, "sourceBitmap")).getWidth());

        editor.updateSourceImage(folder.newFile("notes.txt").getPath());
        // A path that does not decode leaves the 120-wide picture in place.
        assertEquals(120, ((Bitmap) field(editor, "sourceBitmap")).getWidth());
    }

    @Test
    public void startImageProcessSavesTheJpegAtTheViewSize() throws Exception {
        String output = new File(folder.getRoot(), "edited.jpg").getPath();
        openPicture(output);
        // Null blend bitmaps and zero sizes ask for a plain save.
        editor.startImageProcess(null, null, 0, 0);
        assertTrue(editor.isProcessing());
        ShadowLooper.idleMainLooper();
        // The flag is true right after the call and false after idling, so the save runs on the
        // main looper.
        assertFalse(editor.isProcessing());
        assertEquals(Arrays.asList("completed " + output), events);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output, options);
        // Reading only the bounds shows that the file is 300x200, the view size, not the 600x400
        // source.
        assertEquals(300, options.outWidth);
        assertEquals(200, options.outHeight);
    }

    @Test
    public void startImageProcessScalesAWideBlendBitmapDown() throws Exception {
        openPicture(new File(folder.getRoot(), "edited.jpg").getPath());
        // Both blend bitmaps are 400x300 and the requested size is 200x150, so the overlay should
        // be halved on each side. It is read before idling, which means the filter is placed
        // within the call.
        editor.startImageProcess(picture(400, 300), picture(400, 300), 200, 150);
        DokiSingleLineGroupFilter chain = field(editor, "beautyFilter");
        List<BasicFilter> line = field(chain, "filters");
        Bitmap overlay = field(line.get(line.size() - 1), "overlayBitmap");
        assertEquals(200, overlay.getWidth());
        assertEquals(150, overlay.getHeight());
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());

        BasicFilter firstBlend = line.get(line.size() - 1);
        int length = line.size();
        editor.startImageProcess(picture(100, 80), null, 200, 150);
        // The length is unchanged and the old blend filter is gone, so a second blend replaces the
        // first one instead of being appended.
        assertEquals(length, line.size());
        assertFalse(line.contains(firstBlend));
        ShadowLooper.idleMainLooper();
        assertEquals(2, events.size());
    }

    @Test
    public void startImageProcessToAnUnwritablePathFails() {
        openPicture(new File(folder.getRoot(), "missing/dir/edited.jpg").getPath());
        editor.startImageProcess(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The directories do not exist, so the write fails. The expected sequence is a failure
        // followed by a completion with an empty path.
        assertEquals(Arrays.asList("failed", "completed "), events);
    }

    @Test
    public void onResumeRendersAgainAndReleaseTearsDown() throws Exception {
        openPicture("out.jpg");
        RenderPipeline pipeline = field(editor, "pipeline");
        // A one-element array lets the anonymous listener increment a count from inside its body.
        final int[] frames = {0};
        // The original listener is kept so that the wrapper still calls it after counting.
        final RenderPipeline.PreRenderListener listener = pipeline.preRenderListener;
        pipeline.preRenderListener = new RenderPipeline.PreRenderListener() {
            @Override
            public void onPreRender() {
                frames[0]++;
                listener.onPreRender();
            }
        };
        editor.onResume();
        ShadowLooper.idleMainLooper();
        // onResume queues exactly one render, which runs when the looper is idled.
        assertEquals(1, frames[0]);

        Bitmap source = field(editor, "sourceBitmap");
        editor.release();
        assertTrue(source.isRecycled());
        // release recycles the source at once, but the pipeline keeps its one root renderer until
        // the queued teardown runs.
        assertEquals(1, ((List<?>) field(pipeline, "rootRenderers")).size());
        ShadowLooper.idleMainLooper();
        assertTrue(((List<?>) field(pipeline, "rootRenderers")).isEmpty());
    }

    @Test
    public void presetFiltersAreChosenThroughTheEditor() throws Exception {
        openPicture("out.jpg");
        try {
            editor.initFilters(null);
            fail();
        } catch (RuntimeException e) {
            // The message is compared exactly as the escaped string.
            assertEquals("\u6ee4\u955c\u5217\u8868\u4e0d\u53ef\u8bbe\u7f6e\u4e3a\u7a7a", e.getMessage());
        }
        editor.initFilters(Arrays.asList(new MMPresetFilter("a.png"), new MMPresetFilter("b.png")));
        Object chooser = field(editor, "filterChooser");

        editor.changeToFilter(1, false, 1);
        // An index of 1 with mix 1 loads the second preset into filterA.
        assertEquals("b.png", lookupPath(field(chooser, "filterA")));
        editor.setFilterIntensity(0.7f);
        assertEquals(0.7f, (float) field(field(chooser, "filterA"), "intensity"), 0f);

        editor.setNextDefaultIntensity(0.4f);
        editor.changeToFilter(0, false, 1);
        // A default set beforehand is applied to the filter that the next change loads.
        assertEquals(0.4f, (float) field(field(chooser, "filterA"), "intensity"), 0f);

        editor.changeToFilter(0, false, 0.5f);
        assertEquals("a.png", lookupPath(field(chooser, "filterA")));
        // A half swipe to index 0 loads index 0 into filterA and its neighbour, index 1, into
        // filterB.
        assertEquals("b.png", lookupPath(field(chooser, "filterB")));

        editor.setFilterOrientation(true);
        assertTrue((boolean) field(chooser, "isVSplit"));
    }

    /**
     * A preset group is identified by the lookup image path of the first filter in its line.
     */
    private static String lookupPath(Object presetGroup) throws Exception {
        List<BasicFilter> line = field(presetGroup, "filters");
        return field(line.get(0), "lookupImagePath");
    }
}
