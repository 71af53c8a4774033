// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): its config, the app context and
// whether the app is a debug build.
package com.sankuai.meituan.mtlive.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class LiveCoreConfig {
    private static final LiveCoreConfig INSTANCE = new LiveCoreConfig();

    public static LiveCoreConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    public boolean isDebug() {
        Context context = getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
