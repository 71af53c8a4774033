// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.uptodate.model;

/**
 * Result of an update check: isUpdated tells whether a newer version exists; publishType 0 is a
 * normal release.
 */
public class VersionInfo {
    public boolean isUpdated;
    public int publishType;
    public String versionName;
    public int versionCode;
}
