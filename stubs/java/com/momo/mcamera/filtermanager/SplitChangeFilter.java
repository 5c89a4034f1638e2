package com.momo.mcamera.filtermanager;

import android.graphics.PointF;

import java.util.ArrayList;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

/**
 * Stand-in for the camera effects library's split filter: the frame goes through the two filters
 * it shows (a pass-through on a side without one) into a two-input mix. It keeps which filters it
 * shows, hands back the ones it stops showing, and can put the shown pair aside behind
 * pass-through filters. The mix, split direction, angle and centre are kept, not drawn. The real
 * library is not rebuilt.
 */
public class SplitChangeFilter extends GroupFilter {
    private final MultiInputFilter mixFilter = new MultiInputFilter(2);
    private final BasicFilter emptyA = new NormalFilter();
    private final BasicFilter emptyB = new NormalFilter();
    private BasicFilter filterA;
    private BasicFilter filterB;
    private BasicFilter stashedA;
    private BasicFilter stashedB;
    private boolean stashed;
    private float mix;
    private boolean vSplit;
    private float angle;
    private PointF center;

    public SplitChangeFilter(BasicFilter filterA, BasicFilter filterB) {
        mixFilter.addTarget(this);
        registerTerminalFilter(mixFilter);
        changeFilter(filterA, filterB);
    }

    public ArrayList<BasicFilter> changeFilter(BasicFilter a, BasicFilter b) {
        ArrayList<BasicFilter> dropped = new ArrayList<>();
        for (BasicFilter shown : new BasicFilter[]{filterA, filterB}) {
            if (shown != null) {
                shown.clearTarget();
                if (shown != a && shown != b && !dropped.contains(shown)) {
                    dropped.add(shown);
                }
            }
        }
        filterA = a;
        filterB = b;
        BasicFilter inputA = a != null ? a : emptyA;
        BasicFilter inputB = b != null ? b : emptyB;
        initialFilters.clear();
        registerInitialFilter(inputA);
        registerInitialFilter(inputB);
        mixFilter.clearRegisteredFilterLocations();
        mixFilter.registerFilterLocation(inputA, 0);
        mixFilter.registerFilterLocation(inputB, 1);
        inputA.addTarget(mixFilter);
        inputB.addTarget(mixFilter);
        return dropped;
    }

    public ArrayList<BasicFilter> stash() {
        if (stashed) {
            return new ArrayList<>();
        }
        BasicFilter a = filterA;
        BasicFilter b = filterB;
        changeFilter(new NormalFilter(), new NormalFilter());
        stashedA = a;
        stashedB = b;
        stashed = true;
        return new ArrayList<>();
    }

    public ArrayList<BasicFilter> unStash() {
        if (!stashed) {
            return new ArrayList<>();
        }
        stashed = false;
        return changeFilter(stashedA, stashedB);
    }

    public void changeMix(float mix) {
        this.mix = mix;
    }

    public void setVSplit(boolean vSplit) {
        this.vSplit = vSplit;
    }

    public void changeAngleAndCenter(float angle, PointF center) {
        this.angle = angle;
        this.center = center;
    }
}
