package com.sankuai.xm.base.db;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;

/**
 * Opens and clears the account's local database.
 */
public class DBManager {
    private static final DBManager sInstance = new DBManager();

    public static DBManager getInstance() {
        return sInstance;
    }

    /**
     * Opens the database of the current account (when one is known).
     */
    public void initDatabase(boolean encrypt, boolean force) {
        long uid = IMClient.getInstance().getUid();
        if (uid != 0) {
            DBProxy.getInstance().openAccountDb(uid);
        }
    }

    public boolean isEncryptionEnabled() {
        return false;
    }

    /**
     * Drops everything the account's database holds.
     */
    public void cleanAllData(Callback<Void> callback) {
        if (!DBProxy.getInstance().checkReady()) {
            if (callback != null) {
                callback.onFailure(10009, "db not ready");
            }
            return;
        }
        DBProxy.getInstance().cleanAll();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
