// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.medusa;

import com.dianping.base.push.pushservice.PushLogger;

/**
 * The push account binding: refresh binds the current account, onLogout unbinds it.
 */
public final class MedusaManager {
    private static final MedusaManager INSTANCE = new MedusaManager();
    private volatile boolean bound;

    private MedusaManager() {
    }

    public static MedusaManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        bound = true;
        PushLogger.log("MedusaManager", "refresh");
    }

    public void onLogout() {
        bound = false;
        PushLogger.log("MedusaManager", "logout");
    }

    public boolean isBound() {
        return bound;
    }
}
