package com.meituan.android.mrn.debug.interfaces;

/**
 * The MRN debug manager, found by reflection where debug tools are installed.
 */
public interface IMRNDebugManager {
    String TAG = "MRNDebugManager";
}
