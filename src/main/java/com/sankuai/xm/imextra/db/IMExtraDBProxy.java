/*
 * Opens a separate database file holding only the chat_msg_tag table of message tags on sessions.
 * doInit sets the file name, version 1 and the open listener, then runs the base initialisation.
 * The base calls back into onInit, the open listener and the name and version queries. The
 * listener creates the table from the TinyORM proxy, and on any version change drops the table and
 * creates it again. getSessionMsgSpecialTagTable hands out the wrapper that onInit builds around
 * this proxy.
 */
package com.sankuai.xm.imextra.db;

import com.sankuai.xm.base.AppEnvironment;
import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBConfig;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.db.DBManager;
import com.sankuai.xm.base.db.DBOpenListener;
import com.sankuai.xm.base.db.DBPasswordUtils;
import com.sankuai.xm.base.tinyorm.TableProxy;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.imextra.impl.sessionpresent.db.DBSessionMsgSpecialTag;
import com.sankuai.xm.imextra.impl.sessionpresent.db.SessionMsgSpecialTagTable;

/**
 * The database of the IM extras: the special tags that messages put on their sessions.
 */
public class IMExtraDBProxy extends BaseDBProxy {
    private static final String DB_NAME = "imextra_db.db";
    private static final int DB_VERSION = 1;

    private SessionMsgSpecialTagTable mSessionMsgSpecialTagTable;

    @Override
    public int doInit() {
        // Configuration is set before super.doInit so the base initialises with this name, version
        // and listener.
        init(AppEnvironment.getInstance().getContext(), new DBConfig(DB_VERSION, getDBOpenListener()), DB_NAME, false);
        return super.doInit();
    }

    public SessionMsgSpecialTagTable getSessionMsgSpecialTagTable() {
        // Null until onInit has run.
        return mSessionMsgSpecialTagTable;
    }

    @Override
    public String getDBPassword(String dbName) {
        // A password is derived only when database encryption is on; otherwise no derived password
        // is used.
        return DBManager.getInstance().isEncryptionEnabled() ? DBPasswordUtils.getPassword(mContext, DB_NAME) : "";
    }

    @Override
    public DBOpenListener getDBOpenListener() {
        return new DBOpenListener() {
            @Override
            public void onCreate(DBConnection db) {
                TableProxy<DBSessionMsgSpecialTag> proxy = TinyORM.getInstance().getProxy(DBSessionMsgSpecialTag.class);
                // If TinyORM has no proxy for the class, the table is not created and no error is
                // raised here.
                if (proxy != null) {
                    db.execSQL(proxy.create(new DBSessionMsgSpecialTag()).createSql());
                }
            }

            @Override
            public void onUpgrade(DBConnection db, int oldVersion, int newVersion) {
                // Any version change discards every stored tag and starts from an empty table.
                db.execSQL("DROP TABLE IF EXISTS chat_msg_tag");
                onCreate(db);
            }
        };
    }

    @Override
    public int getDBVersion(String dbName) {
        // Any name containing the file name maps to version 1, and any other name, or null, gives
        // -1.
        return dbName != null && dbName.contains(DB_NAME) ? DB_VERSION : -1;
    }

    @Override
    public String getDefaultDBName() {
        return DB_NAME;
    }

    @Override
    public String getRealDBName() {
        return DB_NAME;
    }

    @Override
    public void onClose(DBConnection connection) {
    }

    @Override
    public void onInit() {
        mSessionMsgSpecialTagTable = new SessionMsgSpecialTagTable(this);
    }

    @Override
    public void onOpen(DBConnection connection) {
    }
}
