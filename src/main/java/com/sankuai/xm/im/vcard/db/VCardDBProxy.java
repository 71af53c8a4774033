package com.sankuai.xm.im.vcard.db;

import com.sankuai.xm.im.cache.CommonDBProxy;

/**
 * The "vcard" table of the common database. It opens with the common database and closes with
 * it; after close it no longer reaches the database.
 */
public class VCardDBProxy {
    private CommonDBProxy mDBProxy;

    public VCardDBProxy(CommonDBProxy dbProxy) {
        mDBProxy = dbProxy;
    }

    public void close() {
        mDBProxy = null;
    }
}
