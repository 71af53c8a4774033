// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * The upgrade manager. checkUpdate checks for an update and answers the callback on the calling thread.
 */
public final class UpgradeManager {
    private static final UpgradeManager INSTANCE = new UpgradeManager();

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public void checkUpdate(boolean isManual, boolean isShowForceDialog, UpgradeCallback callback) {
        if (callback == null) {
            return;
        }
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.isUpdated = false;
        callback.onSuccess(versionInfo, false);
    }
}
