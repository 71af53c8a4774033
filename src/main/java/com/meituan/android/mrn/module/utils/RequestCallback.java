package com.meituan.android.mrn.module.utils;

/**
 * The callback of the MRN request module and its interceptors.
 */
public interface RequestCallback extends ResultCallback {
}
