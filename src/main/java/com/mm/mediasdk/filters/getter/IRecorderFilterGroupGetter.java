package com.mm.mediasdk.filters.getter;

import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;

import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * The lines of a recorder's filter chain and its root operator.
 */
public interface IRecorderFilterGroupGetter {

    /**
     * Each getter returns one single-line group; the root operator stands for the whole chain.
     */
    SingleLineGroupFilterPlus getFaceBeautySingleLineGroup();

    SingleLineGroupFilterPlus getSplitSingleLineGroup();

    SingleLineGroupFilterPlus getStickerSingleLineGroup();

    IRecorderRootFilterOperator getRootFilterOperator();
}
