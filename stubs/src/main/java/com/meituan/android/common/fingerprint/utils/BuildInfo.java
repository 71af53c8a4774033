// Stand-in for the maker's device-fingerprint SDK: the build facts it collects (the app version, once read).
package com.meituan.android.common.fingerprint.utils;

public class BuildInfo {
    public static volatile String appVersion;
}
