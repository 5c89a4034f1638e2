/*
 * Tests FilterChooser on its own, without a recorder pipeline. Each test starts from a chooser
 * built with a StickerAdjustFilter and three presets named 0.png to 2.png. It drives setIndex,
 * stashing, face-shape switching and the level setters, then inspects private fields through
 * TestSupport.field. lookupPath and shown turn a plugged-in preset group back into its file name,
 * so each assertion can say which preset index is showing. The MomoRecorder override collects
 * destroyed filters into destroyed instead of freeing them.
 */
package com.mm.mediasdk.filters;

import static com.mm.mediasdk.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.immomo.moment.recorder.MomoRecorder;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.BeautyFace;
import com.momo.mcamera.mask.BigEyeFilter;
import com.momo.mcamera.mask.FaceWarpFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.VersionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

/** The recorder's filter chain on its own. */
@RunWith(RobolectricTestRunner.class)
public class FilterChooserTest {
    /**
     * The file names match the indices, so the name a group reports tells which preset it is.
     */
    private final List<MMPresetFilter> presets = Arrays.asList(
            new MMPresetFilter("0.png"), new MMPresetFilter("1.png"), new MMPresetFilter("2.png"));
    private final List<BasicFilter> destroyed = new ArrayList<>();
    private final FilterChooser chooser = new FilterChooser(RuntimeEnvironment.getApplication(),
            new StickerAdjustFilter(null), presets);

    /**
     * Records each filter handed over for destruction instead of destroying it.
     */
    private final MomoRecorder recorder = new MomoRecorder() {
        @Override
        public void addFilterToDestory(BasicFilter filter) {
            destroyed.add(filter);
        }
    };

    private static String lookupPath(Object presetGroup) throws Exception {
        // The chooser's filterA and filterB can be null after some changes, so a null group gives
        // a null name.
        if (presetGroup == null) {
            return null;
        }
        List<BasicFilter> line = field(presetGroup, "filters");
        return field(line.get(0), "lookupImagePath");
    }

    private String shown(String side) throws Exception {
        // side is "filterA" or "filterB", the two inputs of the split filter.
        return lookupPath(field(chooser.splitChangeFilter, side));
    }

    @Test
    public void constructorsBuildTheLines() throws Exception {
        List<BasicFilter> line = field(chooser.getVideoProcessFilter(), "filters");
        assertEquals(Arrays.asList(chooser.getFaceBeautySingleLineGroup(), chooser.getSplitSingleLineGroup(),
                chooser.getStickerSingleLineGroup()), line.subList(0, 3));
        // The fixed chain is face beauty, split and sticker, in that order, followed by a mask
        // NormalFilter.
        assertTrue(line.get(3) instanceof com.momo.mcamera.mask.NormalFilter);
        assertSame(chooser.getVideoProcessFilter(), field(chooser.getRootFilterOperator(), "rootFilter"));
        assertSame(chooser.getVideoProcessFilter(), chooser.getCVInfoEventOperator());
        List<BasicFilter> beauty = field(chooser.getFaceBeautySingleLineGroup(), "filters");
        // The beauty line holds six filters by default; the face-shape test relies on this count.
        assertEquals(6, beauty.size());
        assertEquals(VersionType.CXSkinVersion.VersionType1, field(field(chooser, "mCXSkinBeautyManger"), "version"));

        FilterChooser presetsOnly = new FilterChooser(presets);
        // The presets-only constructor builds a chain made of just the split filter, with no
        // beauty line and no root operator.
        assertEquals(Arrays.asList(presetsOnly.splitChangeFilter),
                field(presetsOnly.getVideoProcessFilter(), "filters"));
        assertNull(presetsOnly.getFaceBeautySingleLineGroup());
        assertNull(presetsOnly.getRootFilterOperator());

        // With buffing type 1 and whitening type 1, both skin managers switch from VersionType1 to
        // VersionType2.
        FilterChooser typed = new FilterChooser(RuntimeEnvironment.getApplication(), new StickerAdjustFilter(null),
                presets, new MRSDKConfig.Builder(null).setBuffingType(1).setWhiteningType(1).build());
        assertEquals(VersionType.CXSkinVersion.VersionType2, field(field(typed, "mCXSkinBeautyManger"), "version"));
        assertEquals(VersionType.CXSkinVersion.VersionType2, field(field(typed, "aiSkinWhiteningFilter"), "version"));
    }

    @Test
    public void swipesLoadThePairThatIsBlended() throws Exception {
        chooser.setIndex(1, false, 1);
        assertEquals("1.png", shown("filterB"));
        // A full swipe (mix 1) puts the chosen preset on side B and a pass-through filter on side
        // A.
        assertTrue(field(chooser.splitChangeFilter, "filterA") instanceof com.momo.mcamera.mask.NormalFilter);

        chooser.setIndex(0, false, 0.3f);
        assertEquals("0.png", lookupPath(field(chooser, "filterA")));
        assertEquals("2.png", lookupPath(field(chooser, "filterB")));
        // Index 0 with the false flag pairs 0.png with 2.png, so the neighbour wraps round to the
        // last index. The split mix is 1 - 0.3 = 0.7.
        assertEquals(0.7f, (float) field(chooser.splitChangeFilter, "mix"), 1e-6f);

        chooser.setIndex(1, true, 0.5f);
        assertEquals("2.png", shown("filterB"));
        // With the true flag the neighbour is the next index up, here 2.png after 1.png.
        assertEquals("1.png", shown("filterA"));

        chooser.setIndex(2, true, 1);
        chooser.setIndex(2, true, 0.5f);
        assertNull(field(chooser, "filterA"));
        assertEquals("2.png", shown("filterA"));
        // At the last index with the true flag there is no next preset, so the chooser's filterA
        // and the split's side B stay null.
        assertNull(field(chooser.splitChangeFilter, "filterB"));

        chooser.SetVSplit(true);
        chooser.setIndex(0, true, 1);
        // After SetVSplit(true), a full swipe to 0 with the true flag puts 0.png on side A.
        assertEquals("0.png", shown("filterA"));
    }

    @Test
    public void replacedFiltersGoToTheFirstDestroyerThatIsSet() throws Exception {
        final List<BasicFilter> multiDestroyed = new ArrayList<>();
        chooser.momoRecorder = recorder;
        chooser.multiRecorder = new MultiRecorder() {
            @Override
            public void addFilterToDestroy(BasicFilter filter) {
                multiDestroyed.add(filter);
            }
        };
        chooser.pipeline = new FastImageProcessingPipeline();
        chooser.setIndex(0, false, 1);
        // Each setIndex replaces two filters, and here they all go to the MomoRecorder.
        assertEquals(2, destroyed.size());

        chooser.momoRecorder = null;
        chooser.setIndex(1, false, 1);
        // With the MomoRecorder cleared, the MultiRecorder receives them.
        assertEquals(2, multiDestroyed.size());

        chooser.multiRecorder = null;
        chooser.setIndex(2, false, 1);
        // With both recorders cleared, the pipeline queues them for destruction.
        assertEquals(2, ((List<?>) field(chooser.pipeline, "filtersToDestroy")).size());

        // The list reference is kept so the group's queue can still be checked after the pipeline
        // is removed.
        List<?> groupDestroys = field(chooser.getVideoProcessFilter(), "filtersToDestroy");
        chooser.pipeline = null;
        chooser.filterDestroyStreamer = new FilterChooser.DestroyStreamer() {
        };
        chooser.setIndex(0, false, 1);
        // A streamer with no overrides takes the filters, so nothing is queued on the group.
        assertTrue(groupDestroys.isEmpty());

        chooser.filterDestroyStreamer = null;
        chooser.setIndex(1, false, 1);
        // With every destroyer cleared, the video process group itself queues the two filters.
        assertEquals(2, groupDestroys.size());
    }

    @Test
    public void stashPutsThePairAsideAndUnstashBringsItBack() throws Exception {
        chooser.momoRecorder = recorder;
        chooser.setIndex(1, false, 1);
        destroyed.clear();
        Object shown = field(chooser.splitChangeFilter, "filterB");
        chooser.stashFilter();
        // Stashing swaps in a pass-through filter but destroys nothing, so the shown preset can
        // come back.
        assertTrue(destroyed.isEmpty());
        BasicFilter passThrough = field(chooser.splitChangeFilter, "filterB");
        assertTrue(passThrough instanceof NormalFilter);
        chooser.unstashFilter();
        assertSame(shown, field(chooser.splitChangeFilter, "filterB"));
        // Unstashing restores the same object and destroys two filters, among them the
        // pass-through that stood in for it.
        assertEquals(2, destroyed.size());
        assertTrue(destroyed.contains(passThrough));
    }

    @Test
    public void faceShapeFiltersAreRemovedFor3DMasksAndRestored() throws Exception {
        List<BasicFilter> beauty = field(chooser.getFaceBeautySingleLineGroup(), "filters");
        chooser.switchBigEyeThinFaceFilterFor3D(true, new BeautyFace(0f, 0f));
        assertEquals(6, beauty.size());
        chooser.switchBigEyeThinFaceFilterFor3D(true, new BeautyFace(0.5f, 0f));
        // A 3D mask with a non-zero first level removes two face-shape filters; both zero levels
        // leave all six.
        assertEquals(4, beauty.size());
        assertNull(field(chooser, "mBigEyeFilter"));
        // Called while the big-eye filter is null; the test passes only if this does not throw.
        chooser.setBigEyeLevel(0.4f);

        chooser.switchBigEyeThinFaceFilterFor3D(false, null);
        // Switching back puts the warp filter first and the big-eye filter second, giving six
        // filters again.
        assertTrue(beauty.get(0) instanceof FaceWarpFilter);
        assertTrue(beauty.get(1) instanceof BigEyeFilter);
        assertEquals(6, beauty.size());
    }

    @Test
    public void choosersWithoutBeautyOrSplitLinesSkipTheirCalls() throws Exception {
        new FilterChooser(presets).switchBigEyeThinFaceFilterFor3D(false, null);
        FilterChooser noSticker = new FilterChooser(RuntimeEnvironment.getApplication(), null, presets);
        noSticker.stashFilter();
        noSticker.unstashFilter();
        noSticker.switchBigEyeThinFaceFilterFor3D(false, null);
        // Without a sticker filter, switching back does not create a big-eye filter.
        assertNull(field(noSticker, "mBigEyeFilter"));
    }

    @Test
    public void levelSettersAndClear() throws Exception {
        chooser.setBigEyeLevel(0.4f);
        assertEquals(0.4f, (float) field(field(chooser, "mBigEyeFilter"), "eyeScale"), 0f);
        assertEquals(0f, (float) field(field(chooser, "mFaceBlushFilter"), "intensity"), 0f);
        chooser.setFaceBlushLevel(0.6f);
        assertEquals(0.6f, (float) field(field(chooser, "mFaceBlushFilter"), "intensity"), 0f);
        // The skin smoothing level starts at 0.25, while blush intensity starts at 0.
        assertEquals(0.25f, chooser.getSkinSmothLevel(), 0f);
        chooser.setSkinLevel(0.7f);
        assertEquals(0.7f, chooser.getSkinSmothLevel(), 0f);

        chooser.momoRecorder = recorder;
        chooser.pipeline = new FastImageProcessingPipeline();
        chooser.setIndex(0, false, 1);
        chooser.clear();
        // clear drops the recorder, the pipeline and both loaded presets.
        assertNull(chooser.momoRecorder);
        assertNull(chooser.pipeline);
        assertNull(field(chooser, "filterA"));
        assertNull(field(chooser, "filterB"));
    }
}
