/*
 * Holds read receipts in a HashMap keyed by string and guarded by lock, next to a loaded flag;
 * clear() empties the map under the lock.
 */
package com.sankuai.xm.im.cache;

import com.sankuai.xm.im.cache.bean.DBReceipt;

import java.util.HashMap;

/**
 * 已读回执的缓存
 */
public class ReceiptCache {
    //缓存所有的已读回执
    public HashMap<String, DBReceipt> receipts;
    //用于缓存同步的object
    public final Object lock;
    public DBProxy dbProxy;
    public volatile boolean loaded;

    public ReceiptCache(DBProxy dbProxy) {
        this.dbProxy = dbProxy;
        this.receipts = new HashMap<String, DBReceipt>();
        this.lock = new Object();
        this.loaded = false;
    }

    public void clear() {
        synchronized (lock) {
            receipts.clear();
        }
        // Reset after the lock is released; because the field is volatile, other threads see the
        // new value.
        this.loaded = false;
    }

}
