package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.db.DBOpenListener;
import com.sankuai.xm.base.tinyorm.TableProxy;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.vcard.db.VCard;

/**
 * Builds the tables of the common database (the cards); the cards are a cache, so a newer version
 * drops and rebuilds them.
 */
public class CommonDBOpenListener implements DBOpenListener {

    @Override
    public void onCreate(DBConnection db) {
        TableProxy<VCard> proxy = TinyORM.getInstance().getProxy(VCard.class);
        if (proxy != null) {
            db.execSQL(proxy.create(new VCard()).createSql());
        }
    }

    @Override
    public void onUpgrade(DBConnection db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS vcard");
        onCreate(db);
    }
}
