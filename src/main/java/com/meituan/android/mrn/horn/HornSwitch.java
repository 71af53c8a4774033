/*
 * Single on/off flag interface with no parameters or context.
 */
package com.meituan.android.mrn.horn;

public interface HornSwitch {
    boolean isEnabled();
}
