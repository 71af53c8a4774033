/*
 * Wraps one fixed SQLite-style database file for the IM layer as a shared service instance fetched
 * through ServiceManager. Initialisation builds a DBConfig with the schema version, table version
 * and open listener, then hands off to the base class; the base class's onInit hook creates the
 * vCard sub-proxy, which onClose later closes.
 */
package com.sankuai.xm.im.cache;

import android.content.Context;

import com.sankuai.xm.base.AppEnvironment;
import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBConfig;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.db.DBManager;
import com.sankuai.xm.base.db.DBOpenListener;
import com.sankuai.xm.base.db.DBPasswordUtils;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.vcard.db.VCardDBProxy;

public class CommonDBProxy extends BaseDBProxy {
    private static final String DB_NAME = "imkit_db.db";
    private static final int DB_VERSION = 2;

    private VCardDBProxy mVCardDBProxy;

    private void init(Context context) {
        // The same listener type is also returned by getDBOpenListener, so both paths react the
        // same way to open events.
        DBConfig options = new DBConfig(DB_VERSION, new CommonDBOpenListener());
        options.setTableVersion(15);
        init(context, options, DB_NAME, false);
    }

    @Override
    public int doInit() {
        init(AppEnvironment.getInstance().getContext());
        // init must run before super.doInit so the base class sees the configuration.
        return super.doInit();
    }

    @Override
    public String getDBPassword(String dbName) {
        // No password when database encryption is disabled
        if (!DBManager.getInstance().isEncryptionEnabled()) {
            return "";
        }

        return DBPasswordUtils.getPassword(mContext, DB_NAME);
    }

    public static class InstanceHolder {
        /**
         * Created when the holder class is first loaded, that is on the first getInstance call,
         * not when CommonDBProxy loads.
         */
        public static final CommonDBProxy instance = ServiceManager.getService(CommonDBProxy.class);

        public static CommonDBProxy getInstance() {
            return instance;
        }
    }

    public static CommonDBProxy getInstance() {
        return CommonDBProxy.InstanceHolder.getInstance();
    }

    @Override
    public DBOpenListener getDBOpenListener() {
        return new CommonDBOpenListener();
    }

    @Override
    public int getDBVersion(String dbName) {
        // Matches by substring, so a full path such as "/data/imkit_db.db" also gets version 2;
        // any other name, or null, gets -1.
        if (dbName != null && dbName.contains(DB_NAME)) {
            return DB_VERSION;
        } else {
            return -1;
        }
    }

    @Override
    public String getDefaultDBName() {
        return DB_NAME;
    }

    @Override
    public String getRealDBName() {
        return DB_NAME;
    }

    public VCardDBProxy getVCardDBProxy() {
        return mVCardDBProxy;
    }

    @Override
    public void onClose(DBConnection dbHelper) {
        // Relies on onInit having run first, because mVCardDBProxy is only assigned there.
        mVCardDBProxy.close();
    }

    @Override
    public void onInit() {
        mVCardDBProxy = new VCardDBProxy(this);
    }

    @Override
    public void onOpen(DBConnection dbHelper) {

    }

    public void openDB() {
        openDB(DB_NAME, null);
    }
}
