package com.meituan.android.mrn.utils.event;

/**
 * Anything that can be registered with the MRN event center.
 */
public interface IListener {
}
