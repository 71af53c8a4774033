package com.meituan.android.common.weaver.impl.natives;

/**
 * A page whose first frame is measured, as matcher factories are handed it.
 */
public class Page {
}
