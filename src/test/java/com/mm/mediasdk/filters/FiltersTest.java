/*
 * Tests the aspect-fit, bitmap texture and canvas overlay filters by drawing frames through them
 * into a Sink. Each test wires an input picture to the filter and the filter to a Sink, then
 * asserts on what the Sink received and on the filter's private fields. Calling onDrawFrame again
 * on the same input pushes another frame down the same wiring, which is how the dirty and
 * bitmap-swap cases are checked.
 */
package com.mm.mediasdk.filters;

import static com.mm.mediasdk.TestSupport.field;
import static com.mm.mediasdk.TestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.mm.mediasdk.TestSupport.Sink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.input.ImageResourceInput4GLTexureView;

/** The aspect-fit, bitmap texture and canvas overlay filters on the rendering stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private static Sink render(ImageResourceInput4GLTexureView input, BasicFilter filter) {
        Sink sink = new Sink();
        input.addTarget(filter);
        filter.addTarget(sink);
        input.onDrawFrame();
        return sink;
    }

    @Test
    public void aspectFitGroupRendersAtTheTargetSize() throws Exception {
        // A landscape and a portrait 2:1 source, each sent through a fresh group.
        for (int[] source : new int[][]{{400, 200}, {200, 400}}) {
            AspectFitGroupFilter group = new AspectFitGroupFilter(120, 160);
            Sink sink = render(new ImageResourceInput4GLTexureView(null, picture(source[0], source[1])), group);
            assertEquals(1, sink.frames);
            assertEquals(120, sink.width);
            // The output always has the target size, whichever side of the source is longer.
            assertEquals(160, sink.height);
        }
    }

    @Test
    public void aspectFitCropsTheLongerSide() throws Exception {
        AspectFitFilter wide = new AspectFitFilter(100, 100);
        render(new ImageResourceInput4GLTexureView(null, picture(400, 200)), wide);
        assertEquals(0.25f, (float) field(wide, "cropRatio"), 1e-6f);
        AspectFitFilter tall = new AspectFitFilter(100, 100);
        render(new ImageResourceInput4GLTexureView(null, picture(200, 400)), tall);
        // The ratio is the same for 400x200 and 200x400, so it does not depend on which side is
        // cropped.
        assertEquals(0.25f, (float) field(tall, "cropRatio"), 1e-6f);
    }

    @Test
    public void aspectFitSwapsTheTargetSizeOnOddRotations() throws Exception {
        AspectFitFilter filter = new AspectFitFilter(120, 160);
        Field rotation = GLTextureOutputRenderer.class.getDeclaredField("curRotation");
        rotation.setAccessible(true);
        // curRotation is private to GLTextureOutputRenderer, so it is set by reflection; with a
        // value of 1 the 120x160 target comes out as 160x120.
        rotation.setInt(filter, 1);
        Sink sink = render(new ImageResourceInput4GLTexureView(null, picture(400, 200)), filter);
        assertEquals(160, sink.width);
        assertEquals(120, sink.height);
    }

    @Test
    public void bitmapTextureReplacesTheFrameWhileItHasABitmap() {
        ImageResourceInput4GLTexureView input = new ImageResourceInput4GLTexureView(null, picture(40, 30));
        BitmapTextureFilter filter = new BitmapTextureFilter();
        Sink sink = render(input, filter);
        // The texture the frame arrived with, before any bitmap is set.
        int frameTexture = sink.texture;

        filter.bitmap = picture(10, 10);
        input.onDrawFrame();
        assertNotEquals(frameTexture, sink.texture);
        // While bitmap is set, the next frame passes on bitmapTexture instead of the incoming
        // frame.
        assertEquals(filter.bitmapTexture, sink.texture);

        filter.destroy();
        assertNull(filter.bitmap);
        // destroy drops the bitmap and resets the texture id to -1.
        assertEquals(-1, filter.bitmapTexture);
    }

    @Test
    public void canvasOverlayUploadsTheCanvasOnceAndAgainWhenDirty() throws Exception {
        ImageResourceInput4GLTexureView input = new ImageResourceInput4GLTexureView(null, picture(40, 30));
        CanvasOverlayFilter filter = new CanvasOverlayFilter();
        filter.canvasBitmap = picture(40, 30);
        Sink sink = render(input, filter);
        assertEquals(1, sink.frames);
        // The first frame registers the input and then the filter itself as texture sources.
        assertEquals(Arrays.asList(input, filter), (List<?>) field(filter, "filterLocations"));
        int canvasTexture = field(filter, "canvasTexture");

        input.onDrawFrame();
        assertEquals(2, sink.frames);
        // An unchanged canvas keeps its texture on the second frame, so it is not uploaded again.
        assertEquals(canvasTexture, (int) field(filter, "canvasTexture"));

        filter.canvasDirty = true;
        input.onDrawFrame();
        assertEquals(3, sink.frames);
        // Marking the canvas dirty makes the next frame upload it to a new texture.
        assertNotEquals(canvasTexture, (int) field(filter, "canvasTexture"));
        assertEquals(40, sink.width);
    }
}
