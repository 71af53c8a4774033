// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.adapter.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.titans.protocol.services.ICookieService;
import com.sankuai.titans.protocol.services.IThreadPoolService;

/**
 * The services the container uses.
 */
public abstract class TitansServiceManager {
    private final Context context;
    private final boolean debug;

    public TitansServiceManager(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public abstract ICookieService getCookieService();

    @NonNull
    public abstract IThreadPoolService getThreadPoolService();
}
