// Stand-in for the app upgrade SDK (com.meituan.android.upgrade, with its com.meituan.android.uptodate model): no upgrade server is reached, so every check finds the running version latest.
package com.meituan.android.upgrade;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * The upgrade manager. y checks for an update and answers the callback on the calling thread.
 */
public final class e_2 {
    private static final e_2 INSTANCE = new e_2();

    private e_2() {
    }

    public static e_2 F() {
        return INSTANCE;
    }

    public void y(boolean isManual, boolean isShowForceDialog, a_2 callback) {
        if (callback == null) {
            return;
        }
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.isUpdated = false;
        callback.a(versionInfo, false);
    }
}
