/*
 * Deprecated enum of three location source constants, with no extra behavior.
 */
package com.meituan.android.common.locate.loader;

/**
 * 定位的来源
 */
@Deprecated
public enum LocationSource {
    MEITUAN, DIANPING, HOMEBREW
}
