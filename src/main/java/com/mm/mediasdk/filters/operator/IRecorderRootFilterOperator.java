package com.mm.mediasdk.filters.operator;

/**
 * The root of a recorder's filter chain.
 */
public interface IRecorderRootFilterOperator {
}
