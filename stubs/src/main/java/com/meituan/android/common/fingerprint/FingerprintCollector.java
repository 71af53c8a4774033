// Stand-in for the maker's device-fingerprint SDK: its collector's switch for the field-quality monitor (on, as every
// field's monitor flag starts on).
package com.meituan.android.common.fingerprint;

public class FingerprintCollector {
    public static volatile boolean monitorEnabled = true;
}
