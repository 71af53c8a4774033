// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Update check callback: a on a result (with whether the upgrade ran at once), b on failure.
 */
public interface a_2 {
    void a(VersionInfo versionInfo, boolean isUpdated);

    void b(c_2 ex);
}
