package com.mm.mediasdk.filters.operator;

/**
 * A filter chain that takes face data.
 */
public interface ICVInfoListenerOperator {
}
