/*
 * Each test opens a 300x200 picture in a view of the same size, after pointing the
 * mediasdk.model.dir property at a temporary folder holding four model files. After each test, the
 * property is cleared and the global CV flag is switched back on. Private editor and filter state
 * is read by field name through TestSupport.field. The tests cover skin levels, face shaping and
 * its detection retries, body warp and its model lookup, and the segment background.
 */
package com.mm.mediasdk;

import static com.mm.mediasdk.TestSupport.field;
import static com.mm.mediasdk.TestSupport.laidOutView;
import static com.mm.mediasdk.TestSupport.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.core.glcore.config.MediaModuleGlobalConfig;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.util.BodyLandHelper;
import com.mm.mediasdk.filters.BackgroundFilter;
import com.mm.mediasdk.filters.FilterChooser;
import com.momocv.MMFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;

/** Skin, face shape, body shape and background, with model files in a model folder. */
@RunWith(RobolectricTestRunner.class)
public class BeautyTest {
    @Rule
    public TemporaryFolder models = new TemporaryFolder();

    private final ImageProcessImpl editor = new ImageProcessImpl();

    @Before
    public void openPicture() throws Exception {
        // The property and the model files are in place before the editor opens the picture.
        System.setProperty("mediasdk.model.dir", models.getRoot().getPath());
        for (String name : new String[]{"mmcv_android_mace_fd_model", "mmcv_android_fa_model",
                "mmcv_android_bodylandmark_model", "mmcv_android_mace_moment_sg_model"}) {
            try (FileWriter writer = new FileWriter(new File(models.getRoot(), name))) {
                writer.write("model");
            }
        }
        // The view and picture sizes match, so any width read later is 300.
        FastImageGLTextureView view = laidOutView(300, 200);
        editor.init(view.getContext(), picture(300, 200), view, "out.jpg");
        // Runs the work queued by init before any test starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restore() {
        // setHasCV is global, and one test turns it off, so it is switched back on here to keep
        // that from affecting later tests.
        MediaModuleGlobalConfig.setHasCV(true);
        System.clearProperty("mediasdk.model.dir");
    }

    @Test
    public void skinLevelsReachTheBeautyFiltersAfterADetection() throws Exception {
        // The first skin call must create cvInfo. Each level must then reach the chooser's skin
        // filters, and the combined call must set both levels.
        FilterChooser chooser = field(editor, "filterChooser");
        editor.setSkinLevel(0.6f);
        assertNotNull(field(editor, "cvInfo"));
        assertEquals(0.6f, chooser.getSkinSmothLevel(), 0f);
        editor.setSkinLightingLevel(0.3f);
        assertEquals(0.3f, (float) field(field(chooser, "aiSkinWhiteningFilter"), "skinLightLevel"), 0f);
        editor.setSkinAndLightingLevel(0.2f, 0.1f);
        assertEquals(0.2f, chooser.getSkinSmothLevel(), 0f);
        assertEquals(0.1f, (float) field(field(chooser, "aiSkinWhiteningFilter"), "skinLightLevel"), 0f);

        // With CV off, neither skin call changes anything, so the level stays at 0.2.
        MediaModuleGlobalConfig.setHasCV(false);
        editor.setSkinLevel(0.9f);
        editor.setSkinAndLightingLevel(0.9f, 0.9f);
        assertEquals(0.2f, chooser.getSkinSmothLevel(), 0f);
    }

    @Test
    public void faceShapeFindsAFaceAndPushesItBeforeTheNextFrame() throws Exception {
        // After the combined update, exactly one face is counted. Changing the eye moves the warp
        // points and keeps thin at 0.3, and changing thin keeps the eye at 0.8.
        editor.updateBigEyeAndThin(0.5f, 0.3f);
        MMCVInfo cvInfo = field(editor, "cvInfo");
        assertEquals(1, cvInfo.getMaxFaceCnt());
        float[] before = cvInfo.dstWarpPoints;
        editor.updateBigEye(0.8f);
        assertEquals(0.3f, (float) field(editor, "thinScale"), 0f);
        assertFalse(before[1] == cvInfo.dstWarpPoints[1]);
        editor.updateThinFace(0.1f);
        assertEquals(0.8f, (float) field(editor, "eyeScale"), 0f);

        // After one looper pass, the same cvInfo object sits in both the beauty filter and the
        // big-eye filter.
        ShadowLooper.idleMainLooper();
        assertSame(cvInfo, field(field(editor, "beautyFilter"), "mmcvInfo"));
        assertSame(cvInfo, field(field(field(editor, "filterChooser"), "mBigEyeFilter"), "mmcvInfo"));
    }

    @Test
    public void withoutAFaceDetectionRetriesSixTimesAndStopsAtTwenty() throws Exception {
        // With the alignment model deleted, the first call leaves detectCount at 6. Four calls end
        // at 20 rather than 24, and after that a thin-face call neither detects again nor sets
        // thinScale.
        new File(models.getRoot(), "mmcv_android_fa_model").delete();
        editor.updateBigEye(0.5f);
        assertEquals(6, (int) field(editor, "detectCount"));
        editor.updateBigEye(0.5f);
        editor.updateBigEye(0.5f);
        editor.updateBigEye(0.5f);
        assertEquals(20, (int) field(editor, "detectCount"));
        editor.updateThinFace(0.9f);
        assertEquals(20, (int) field(editor, "detectCount"));
        assertEquals(0f, (float) field(editor, "thinScale"), 0f);
    }

    @Test
    public void bodyShapeSetsTheBodyWarpAndZeroRemovesIt() throws Exception {
        // The body warp info is [body width, 0.55, leg length]. Each single update keeps the other
        // value, and zero for both clears the array to null.
        editor.updateBodyWarpAndLegLen(0.5f, 0.2f);
        MMCVInfo cvInfo = field(editor, "cvInfo");
        assertArrayEquals(new float[]{0.5f, 0.55f, 0.2f}, cvInfo.getBodyWarpInfo(), 0f);
        editor.updateBodyWrap(0.7f);
        assertArrayEquals(new float[]{0.7f, 0.55f, 0.2f}, cvInfo.getBodyWarpInfo(), 0f);
        editor.updateLegLen(0.3f);
        assertArrayEquals(new float[]{0.7f, 0.55f, 0.3f}, cvInfo.getBodyWarpInfo(), 0f);
        editor.updateBodyWarpAndLegLen(0f, 0f);
        assertNull(cvInfo.getBodyWarpInfo());

        // After a 120x80 source is set, the body frame takes that size with a row step of 120·4 =
        // 480 bytes.
        editor.updateSourceImage(picture(120, 80));
        editor.updateBodyWrap(0.4f);
        MMFrame frame = ((MMFrameInfo) field(editor, "bodyFrame")).getFrame();
        assertEquals(120, frame.width);
        assertEquals(80, frame.height);
        assertEquals(120 * 4, frame.step);
    }

    @Test
    public void bodyModelIsLookedUpAgainUntilItIsThere() throws Exception {
        // The helper is released so the model is looked up again. While the file is missing no
        // warp is set, and once it is back the next call finds it.
        BodyLandHelper.release();
        File bodyModel = new File(models.getRoot(), "mmcv_android_bodylandmark_model");
        assertTrue(bodyModel.renameTo(new File(models.getRoot(), "later")));
        editor.updateBodyWarpAndLegLen(0.5f, 0.2f);
        assertNull(((MMCVInfo) field(editor, "cvInfo")).getBodyWarpInfo());
        assertTrue(new File(models.getRoot(), "later").renameTo(bodyModel));
        editor.updateBodyWarpAndLegLen(0.5f, 0.2f);
        assertNotNull(((MMCVInfo) field(editor, "cvInfo")).getBodyWarpInfo());
    }

    @Test
    public void backgroundIsAddedReusedReplacedAndCleared() throws Exception {
        // The background filter is appended after the beauty line's last filter. A second bitmap
        // replaces the first in that same filter, and the line grows by only one.
        List<BasicFilter> line = field(field(editor, "beautyFilter"), "filters");
        int chainLength = line.size();
        Bitmap first = picture(30, 20);
        Bitmap second = picture(40, 20);
        editor.setSegmentBackground(first);
        BackgroundFilter background = (BackgroundFilter) line.get(chainLength);
        editor.setSegmentBackground(second);
        assertEquals(chainLength + 1, line.size());
        assertSame(second, field(field(background, "backgroundTextureFilter"), "bitmap"));
        assertTrue((boolean) field(editor, "segmentEnabled"));
        // After a frame, the background filter's width is the view's 300.
        ShadowLooper.idleMainLooper();
        assertEquals(300, background.getWidth());

        BasicFilter segment = new BasicFilter();
        // A segment filter takes the same slot at the end, rather than being added beside the
        // background.
        editor.switchSegmentFilter(segment);
        assertEquals(chainLength + 1, line.size());
        assertSame(segment, line.get(chainLength));
        ShadowLooper.idleMainLooper();
        assertEquals(300, segment.getWidth());

        // Clearing removes the end slot, so the line returns to its original length.
        editor.clearSegmentBackground();
        assertEquals(chainLength, line.size());
    }
}
