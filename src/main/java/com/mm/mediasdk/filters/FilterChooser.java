/*
 * Assembles the recorder's filter chain and switches preset look filters during swipes. With a
 * sticker filter, the full constructor builds three line groups (face and skin beauty, a split
 * group holding a SplitChangeFilter, stickers) plus a NormalFilter, all inside one
 * VideoProcessGroupFilter; the list-only constructor puts just the split filter there. setIndex
 * picks the preset pair filterA and filterB, gives them to the split filter and sets its mix from
 * the swipe position. Each filter the split filter displaces goes through addFilterToDestroy to
 * whichever owner is set, and the beauty setters forward levels to the filters held here.
 */
package com.mm.mediasdk.filters;

import android.content.Context;
import android.graphics.PointF;

import com.cosmos.mdlog.MDLog;
import com.immomo.moment.recorder.MomoRecorder;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;
import com.mm.mediasdk.filters.operator.impl.RecorderRootFilterOperator;
import com.mm.mediasdk.utils.FilterUtils;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.mask.AISkinWhiteningFilter;
import com.momo.mcamera.mask.BaseSkinComposeFilter;
import com.momo.mcamera.mask.BeautyFace;
import com.momo.mcamera.mask.BigEyeFilter;
import com.momo.mcamera.mask.BodyWarpFilter;
import com.momo.mcamera.mask.CXSkinBeautyManger;
import com.momo.mcamera.mask.FaceBlushFilter;
import com.momo.mcamera.mask.FaceWarpFilter;
import com.momo.mcamera.mask.NormalFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.VersionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public class FilterChooser implements IRecorderFilterGroupGetter
{

    /**
     * Left null by the full constructor when no sticker filter is given, which is why the
     * split-related methods check for null.
     */
    public  SplitChangeFilter        splitChangeFilter;
    /**
     * These four public references are set from outside and decide where addFilterToDestroy sends
     * filters; clear nulls them.
     */
    public  DestroyStreamer          filterDestroyStreamer;
    public  MomoRecorder             momoRecorder;
    public  MultiRecorder            multiRecorder;
    public  FastImageProcessingPipeline pipeline;

    /**
     * Preset index last passed to setIndex; makeNewFilters reads its neighbours.
     */
    private int curIndex;
    private List<MMPresetFilter> presetFilterList;

    private StickerAdjustFilter      stickerAdjustFilter;
    private CXSkinBeautyManger       mCXSkinBeautyManger;
    private BaseSkinComposeFilter    smoothFilter;
    private AISkinWhiteningFilter    aiSkinWhiteningFilter;
    private FaceWarpFilter           faceWarpFilter;
    private BodyWarpFilter bodyWarpFilter;
    private BigEyeFilter mBigEyeFilter;
    private FaceBlushFilter mFaceBlushFilter;
    private boolean enableSplitFace;

    /**
     * The pair handed to the split filter; filterA is the one that setFilterIntensity adjusts.
     */
    private BasicFilter             filterA, filterB;
    private VideoProcessGroupFilter processFilter;
    private List<BasicFilter>       basicFilters;
    private boolean mLightingFilterEnable = false;
    private boolean useDoki = true;
    private boolean isVSplit = false;
    private MRSDKConfig mrsdkConfig;

    // 当前滤镜强度，以及切换到新滤镜时使用的默认强度
    private float mFinalFilterIntensity = 1.0f;
    private float mDefaultIntensity =1.0f;

    /**
     * Index of the last settled selection; -1 makes the first settle apply the default intensity.
     */
    private int mLastIndex = -1;

    private SingleLineGroupFilterPlus mBeautySingleLineGroup;
    private SingleLineGroupFilterPlus mSplitSingleLineGroup;
    private SingleLineGroupFilterPlus mStickerSingleLineGroup;
    private IRecorderRootFilterOperator mRecorderRootFilterOperator;

    public FilterChooser(Context context, StickerAdjustFilter filter, List<MMPresetFilter> presetFilterList) {
        this(context, filter, presetFilterList, new MRSDKConfig.Builder(null).build());
    }

    public FilterChooser(Context context, StickerAdjustFilter filter, List<MMPresetFilter> presetFilterList, MRSDKConfig mrsdkConfig) {
        this.mrsdkConfig = mrsdkConfig;
        this.stickerAdjustFilter = filter;
        // Set before the beauty list is built, so this constructor always adds the whitening step;
        // useDoki's initial true likewise always adds the blush filter.
        mLightingFilterEnable = true;

        basicFilters = new CopyOnWriteArrayList<>();
        this.presetFilterList = presetFilterList;
        curIndex = 0;
        if (stickerAdjustFilter != null) {
            List<BasicFilter> beautyItems = new CopyOnWriteArrayList<>();
            faceWarpFilter = new FaceWarpFilter();
            beautyItems.add(faceWarpFilter);

            mBigEyeFilter = new BigEyeFilter();
            beautyItems.add(mBigEyeFilter);

            VersionType.CXSkinVersion versionType;
            // Buffing type 0 selects skin version 1, 1 selects version 2, and any other value
            // selects version 3.
            if (mrsdkConfig.getBuffingType() == 0) {
                versionType = VersionType.CXSkinVersion.VersionType1;
            } else if (mrsdkConfig.getBuffingType() == 1) {
                versionType = VersionType.CXSkinVersion.VersionType2;
            } else {
                versionType = VersionType.CXSkinVersion.VersionType3;
            }
            mCXSkinBeautyManger = new CXSkinBeautyManger(context, versionType);
            smoothFilter = mCXSkinBeautyManger.getSkinBeautyFilter();
            // Smoothing starts at 0.25 until setSkinLevel changes it.
            mCXSkinBeautyManger.setSkinLevel(0.25f);
            beautyItems.add(smoothFilter);

            if (mLightingFilterEnable) {
                aiSkinWhiteningFilter = new AISkinWhiteningFilter();
                VersionType.CXSkinVersion lightType;
                // Whitening type 1 selects version 2; every other value selects version 1.
                if (mrsdkConfig.getWhiteningType() == 1) {
                    lightType = VersionType.CXSkinVersion.VersionType2;
                } else {
                    lightType = VersionType.CXSkinVersion.VersionType1;
                }
                BasicFilter maskLightFilter = aiSkinWhiteningFilter.getSkinWhiteningFilter(context, lightType);
                beautyItems.add(maskLightFilter);
            }

            if (useDoki) {
                mFaceBlushFilter = new FaceBlushFilter();
                // Blush starts at intensity 0 until setFaceBlushLevel raises it.
                mFaceBlushFilter.setIntensity(0.0f);
                beautyItems.add(mFaceBlushFilter);
            }

            bodyWarpFilter = new BodyWarpFilter();
            beautyItems.add(bodyWarpFilter);

            // Order in the beauty line: face warp, big eye, smoothing, whitening, blush, body
            // warp.
            mBeautySingleLineGroup = new LineGroupFilter(beautyItems);
            basicFilters.add(mBeautySingleLineGroup);
            splitChangeFilter = new SplitChangeFilter(new NormalFilter(),new NormalFilter());
            // The split stage starts with two NormalFilters at mix 0, and setIndex later swaps
            // presets in.
            splitChangeFilter.changeMix(0);

            CopyOnWriteArrayList<BasicFilter> splitChangeFilterList = new CopyOnWriteArrayList<>();
            splitChangeFilterList.add(splitChangeFilter);
            mSplitSingleLineGroup = new LineGroupFilter(splitChangeFilterList);
            basicFilters.add(mSplitSingleLineGroup);

            CopyOnWriteArrayList<BasicFilter> stickerFilters = new CopyOnWriteArrayList<>();
            stickerFilters.add(stickerAdjustFilter);
            mStickerSingleLineGroup = new LineGroupFilter(stickerFilters);
            basicFilters.add(mStickerSingleLineGroup);

            // A trailing NormalFilter ends the list; without a sticker filter the list stays empty
            // and the three group fields stay null.
            basicFilters.add(new NormalFilter());
        }

        processFilter = new VideoProcessGroupFilter(basicFilters);

        // Only this constructor creates the root operator, so with the list-only constructor
        // getRootFilterOperator returns null.
        mRecorderRootFilterOperator = new RecorderRootFilterOperator(processFilter);
    }

    //不含美颜相关滤镜的构造函数
    public FilterChooser(List<MMPresetFilter> presetFilterList) {

        // No beauty filters, groups, config or root operator are made here; the split filter goes
        // straight into the process group.
        this.presetFilterList = presetFilterList;
        curIndex = 0;

        basicFilters = new CopyOnWriteArrayList<>();

        splitChangeFilter = new SplitChangeFilter(new NormalFilter(),new NormalFilter());
        splitChangeFilter.changeMix(0);
        basicFilters.add(splitChangeFilter);

        processFilter = new VideoProcessGroupFilter(basicFilters);
    }

    /**
     * True once a swipe settles; the next mid-swipe call in the same direction then rebuilds the
     * pair once and clears it, so later mid-swipe calls only move the mix.
     */
    private boolean couldCreateNewFilters = true;
    /**
     * Direction of the previous setIndex call; a change of direction rebuilds the pair at once.
     */
    private boolean sameDirectionAsBefore = false;

    /**
     * sameDirection true pairs the next preset (new, at the default intensity) with the current
     * one (at the kept intensity). False pairs the current one (kept intensity) with the previous
     * one, wrapping to the last preset when curIndex is 0. Example: with 5 presets and curIndex 0,
     * false gives filterA index 0 and filterB index 4.
     */
    private void makeNewFilters(boolean sameDirection) {
        if (sameDirection) {
            filterA = FilterUtils.getFilterGroupByIndex(curIndex+1,presetFilterList);
            filterB  = FilterUtils.getFilterGroupByIndex(curIndex,presetFilterList);

            if (filterA != null && (filterA instanceof SingleLineGroupFilter)) {
                ((SingleLineGroupFilter)filterA).setIntensity(mDefaultIntensity);
            }

            if (filterB != null && (filterB instanceof SingleLineGroupFilter)) {
                ((SingleLineGroupFilter)filterB).setIntensity(mFinalFilterIntensity);
            }


        } else {
            filterA = FilterUtils.getFilterGroupByIndex(curIndex,presetFilterList);
            if (curIndex == 0) {
                filterB = FilterUtils.getFilterGroupByIndex(presetFilterList.size() - 1,presetFilterList);
            } else {
                filterB = FilterUtils.getFilterGroupByIndex(curIndex-1,presetFilterList);
            }

            if (filterA != null && (filterA instanceof SingleLineGroupFilter)) {
                ((SingleLineGroupFilter)filterA).setIntensity(mFinalFilterIntensity);
            }

            if (filterB != null && (filterB instanceof SingleLineGroupFilter)) {
                ((SingleLineGroupFilter)filterB).setIntensity(mDefaultIntensity);
            }

        }
    }

    public void setIndex(int index , boolean sameDirection,float currentPositionRatio) {
        MDLog.d("media","index is " + index + " up is " + sameDirection + " current ratio " + currentPositionRatio + " sameAsBefore " + sameDirectionAsBefore + " shouldCreateNew " + couldCreateNewFilters);
        // Negative indexes are ignored, leaving the pair and the mix unchanged.
        if (index < 0) {
            return;
        }
        curIndex = index;
        if (sameDirectionAsBefore == sameDirection) {
            // A ratio of 0 or 1 means the swipe has settled: the pair collapses to the chosen
            // preset against a NormalFilter, the ratio becomes 1, and the mix is therefore 1 - 1 =
            // 0.
            if (currentPositionRatio == 0 || currentPositionRatio == 1) {
                currentPositionRatio = 1;
                couldCreateNewFilters = true;
                filterA = FilterUtils.getFilterGroupByIndex(index,presetFilterList);
                filterB  = new NormalFilter();
                // Landing on a different index than the last settle gives the default intensity;
                // landing back on the same index keeps the user's last intensity.
                if (filterA != null && (filterA instanceof SingleLineGroupFilter) && mLastIndex != index) {
                    ((SingleLineGroupFilter)filterA).setIntensity(mDefaultIntensity);
                } else if (filterA != null && (filterA instanceof SingleLineGroupFilter)){
                    ((SingleLineGroupFilter)filterA).setIntensity(mFinalFilterIntensity);
                }
                mLastIndex = index;

            } else if (couldCreateNewFilters) {
                couldCreateNewFilters = false;
                makeNewFilters(sameDirection);
            }
        } else {

            // A change of direction always rebuilds the pair and blocks the mid-swipe rebuild
            // until the next settle.
            sameDirectionAsBefore = sameDirection;
            couldCreateNewFilters = false;
            makeNewFilters(sameDirection);
        }
        if (splitChangeFilter != null){
            ArrayList<BasicFilter> cacheFilters;
            // isVSplit only swaps the order in which the pair is passed to the split filter.
            if (isVSplit) {
                cacheFilters = splitChangeFilter.changeFilter(filterA, filterB);
            } else {
                cacheFilters = splitChangeFilter.changeFilter(filterB , filterA);
            }

            // The mix is the complement of the swipe position: a ratio of 0.3 gives a mix of 0.7.
            splitChangeFilter.changeMix( (1- currentPositionRatio));
            // changeFilter returns the filters it displaced, and they are passed on for
            // destruction rather than dropped.
            for (BasicFilter cache : cacheFilters) {
                addFilterToDestroy(cache);
            }
        }
    }

    public void setSkinLevel(float v) {
        // smoothFilter serves only as a presence check; the level goes to the manager.
        if (smoothFilter != null && mCXSkinBeautyManger != null) {
            mCXSkinBeautyManger.setSkinLevel(v);
        }
    }


    public void setBigEyeLevel(float v) {
        if(mBigEyeFilter != null){
            mBigEyeFilter.setEyeScale(v);
        }
    }
    public void setFaceBlushLevel(float v){
        if(mFaceBlushFilter != null){
            mFaceBlushFilter.setIntensity(v);
        }
    }

    public void setSkinLightingScale(float level) {
        if (aiSkinWhiteningFilter != null) {
            aiSkinWhiteningFilter.setSkinLightLevel(level);
        }
    }

    public void setFilterIntensity(float intensity) {
        if (filterA != null && (filterA instanceof SingleLineGroupFilter))  {
            ((SingleLineGroupFilter)filterA).setIntensity(intensity);
            // Recorded only when filterA accepts it, so a later settle on the same index reapplies
            // it.
            mFinalFilterIntensity = intensity;
        }
    }

    public void setNextDefaultIntensity(float intensity) {
        // Used for presets that setIndex or makeNewFilters bring in next; it does not touch the
        // current pair.
        mDefaultIntensity = intensity;
    }


    public void setIndex(int index) {
        // Acts as a settled forward selection, except for the first call: while
        // sameDirectionAsBefore is still false, that call takes the direction-change branch and
        // pairs index + 1 with index at mix 1 - 0 = 1.
        setIndex(index,true , 0);
    }

    public void changeMixValue(float value) {
        if (splitChangeFilter != null) {
            // Same inversion as in setIndex: a value of 0.25 gives a mix of 0.75.
            splitChangeFilter.changeMix( (1- value));
        }
    }

    public void updatePointCenterAndAngle(PointF pointF , float angle) {
        // Ignored unless split-face was enabled through setEnableSplitFace.
        if (enableSplitFace && splitChangeFilter != null) {
            splitChangeFilter.changeAngleAndCenter(angle , pointF);
        }
    }

    public void setEnableFilterSwitch(boolean value) {
    }

    public void setEnableSplitFace(boolean value) {
        enableSplitFace = value;
    }

    public DokiSingleLineGroupFilter getVideoProcessFilter() {
        return processFilter;
    }

    public float getSkinSmothLevel() {
        return (mCXSkinBeautyManger != null ? mCXSkinBeautyManger.getSkinLevel() : 0.0f);
    }

    public interface DestroyStreamer{
    }

    public void clear() {
        // With these cleared, addFilterToDestroy falls back to processFilter when it exists.
        pipeline = null;
        filterDestroyStreamer = null;
        momoRecorder = null;
        multiRecorder = null;
        filterA = null;
        filterB = null;
    }

    public void SetVSplit(boolean isVSplit){
        if(splitChangeFilter != null){
            // The flag is recorded only when a split filter exists; setIndex reads it to order the
            // pair.
            this.isVSplit = isVSplit;
            splitChangeFilter.setVSplit(isVSplit);
        }
    }

    // 没有录制器、pipeline或filterDestroyStreamer时，交给processFilter销毁
    public void addFilterToDestroy(BasicFilter filter) {
        if (filter == null) {
            return;
        }
        // Priority goes MomoRecorder, then MultiRecorder, then the pipeline; when only
        // filterDestroyStreamer is set, the filter is passed nowhere.
        if (momoRecorder != null) {
            momoRecorder.addFilterToDestory(filter);
        }else if (multiRecorder!=null){
            multiRecorder.addFilterToDestroy(filter);
        }else if (pipeline != null) {
            pipeline.addFilterToDestroy(filter);
        } else if (filterDestroyStreamer != null) {
            // 不做处理
        } else if(processFilter!=null){
            processFilter.addFilterToDestroy(filter);
        }
    }

    /**
     * Does nothing without a split filter, which the full constructor builds only with a sticker
     * filter.
     */
    public void stashFilter(){
        if (splitChangeFilter == null) {
            return;
        }
        List<BasicFilter> cacheFilters;
        cacheFilters = splitChangeFilter.stash();
        for(BasicFilter cache : cacheFilters){
            addFilterToDestroy(cache);
        }
    }

    /**
     * Like stashFilter, this hands whatever the split filter returns to addFilterToDestroy.
     */
    public void unstashFilter(){
        if (splitChangeFilter == null) {
            return;
        }
        List<BasicFilter> cacheFilters;
        cacheFilters = splitChangeFilter.unStash();
        for(BasicFilter cache : cacheFilters){
            addFilterToDestroy(cache);
        }
    }

    //不是3D美颜时，重新创建美型filter
    public void switchBigEyeThinFaceFilterFor3D(boolean isStickFaceMask,BeautyFace beautyFace){
        if(processFilter == null || mBeautySingleLineGroup == null){
            return;
        }
        // With a face mask whose big-eye or thin-face value is positive, both 2D shaping filters
        // leave the beauty line and their fields become null, so setBigEyeLevel does nothing until
        // they return.
        if(isStickFaceMask && beautyFace != null){
            float bigEye = beautyFace.getBigEyeValue();
            float thinFace = beautyFace.getThinFaceValue();

            boolean needDestroyBigEyeFilter = (bigEye > 0);
            boolean needDestroyFaceWarpFilter = (thinFace > 0);
            if(needDestroyBigEyeFilter || needDestroyFaceWarpFilter){

                if(mBigEyeFilter != null){
                    mBeautySingleLineGroup.removeFilterFromLine(mBigEyeFilter);
                    mBigEyeFilter = null;
                }

                if(faceWarpFilter != null){
                    mBeautySingleLineGroup.removeFilterFromLine(faceWarpFilter);
                    faceWarpFilter = null;
                }

            }else{

                // Missing filters are recreated at the head of the beauty line with fresh
                // settings; earlier levels are not reapplied here.
                if(mBigEyeFilter == null){
                    mBigEyeFilter = new BigEyeFilter();
                    mBeautySingleLineGroup.addHeadFilter(mBigEyeFilter);
                }

                if(faceWarpFilter == null){
                    faceWarpFilter = new FaceWarpFilter();
                    mBeautySingleLineGroup.addHeadFilter(faceWarpFilter);
                }
            }
        }else{
            if(mBigEyeFilter == null){
                mBigEyeFilter = new BigEyeFilter();
                mBeautySingleLineGroup.addHeadFilter(mBigEyeFilter);
            }

            if(faceWarpFilter == null){
                faceWarpFilter = new FaceWarpFilter();
                mBeautySingleLineGroup.addHeadFilter(faceWarpFilter);
            }
        }
    }

    /**
     * These group getters return null when the full constructor had no sticker filter, and always
     * return null with the list-only constructor.
     */
    @Override
    public SingleLineGroupFilterPlus getFaceBeautySingleLineGroup() {
        return mBeautySingleLineGroup;
    }

    @Override
    public SingleLineGroupFilterPlus getSplitSingleLineGroup() {
        return mSplitSingleLineGroup;
    }

    @Override
    public SingleLineGroupFilterPlus getStickerSingleLineGroup() {
        return mStickerSingleLineGroup;
    }

    @Override
    public IRecorderRootFilterOperator getRootFilterOperator() {
        return mRecorderRootFilterOperator;
    }

    /**
     * Exposes the same processFilter as getVideoProcessFilter, typed as the CV listener operator.
     */
    public ICVInfoListenerOperator getCVInfoEventOperator() {
        return processFilter;
    }
}
