// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Update check callback: onSuccess on a result (with whether the upgrade ran at once), onFail on failure.
 */
public interface UpgradeCallback {
    void onSuccess(VersionInfo versionInfo, boolean isUpdated);

    void onFail(UpgradeException ex);
}
