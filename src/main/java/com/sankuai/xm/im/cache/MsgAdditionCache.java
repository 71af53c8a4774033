/*
 * Stores MsgAddition records in the "addition" table through the shared DBProxy. Saving and
 * trimming are handed to dbProxy.execute with no callback. Lookups go through dbProxy.runSync and
 * pass the query result back through a ResultHolder. Single-record methods wrap their argument in
 * a one-element list and reuse the batch paths.
 */
package com.sankuai.xm.im.cache;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultHolder;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.base.trace.TraceUtil;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.utils.IMLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息扩展内容
 */
public class MsgAdditionCache {

    /**
     * Set from DBProxy.getInstance() in the constructor; every database access in this class goes
     * through it.
     */
    public DBProxy dbProxy;

    public MsgAdditionCache() {
        this.dbProxy = DBProxy.getInstance();
    }

    public void addOrUpdate(final MsgAddition addition) {
        // Null or invalid additions are only logged and never written.
        if (null == addition || !addition.valid()) {
            IMLog.warn("MsgAdditionDBProxy", "addOrUpdate", "addition invalid,%s", addition);
        }
        else {
            saveAll(Collections.singletonList(addition));
        }
    }

    public void saveAll(final Collection<MsgAddition> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        // The collection is captured by reference and only iterated when the runnable runs.
        dbProxy.execute(TraceUtil.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                Database db = dbProxy.getWritableDatabase();
                try {
                    // All rows share one transaction; if any insertOrUpdate throws,
                    // setTransactionSuccessful is skipped and endTransaction closes the
                    // transaction without marking it successful.
                    db.beginTransaction();
                    for (MsgAddition message : messages) {
                        TinyORM.getInstance().insertOrUpdate(db, message);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // The guard keeps endTransaction from being called when no transaction is
                    // open, for example if beginTransaction itself threw.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        }), null);
    }

    /**
     * Returns the first row of the batch lookup, or null when the lookup returns null or an empty
     * list.
     */
    public MsgAddition getByMsgId(long msgid) {
        List<MsgAddition> list = getByMsgIds(Collections.singletonList(msgid));
        if (!CollectionUtils.isEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null for null or empty input, and also when no row matches. Otherwise it returns the
     * rows ordered by msgid descending.
     */
    @Nullable
    public List<MsgAddition> getByMsgIds(final Collection<Long> msgIds) {
        if (CollectionUtils.isEmpty(msgIds)) {
            return null;
        }
        final ResultHolder<List<MsgAddition>> holder = new ResultHolder<>();
        dbProxy.runSync(TraceUtil.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                // Ids become strings for the "in" condition; repeated ids collapse in the set.
                Set<String> msgidStringSet = new HashSet<>(msgIds.size());
                for (Long aLong : msgIds) {
                    msgidStringSet.add(aLong.toString());
                }
                List<MsgAddition> list = new ArrayList<>();
                final SqlCondition whereCondition = SqlCondition.of("msgid", msgidStringSet, "in", false);
                Database db = dbProxy.getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query("addition", null, whereCondition.build(), null, null, null, "msgid desc");
                    // Returning here leaves the holder unset, so the caller gets null rather than
                    // an empty list.
                    if (null == cursor || cursor.getCount() <= 0) {
                        return;
                    }
                    while (cursor.moveToNext()) {
                        MsgAddition message = TinyORM.getInstance().fromCursor(MsgAddition.class, cursor);
                        list.add(message);
                    }
                    holder.set(list);
                } finally {
                    IOUtils.closeQuietly(cursor);
                }
            }
        }));
        return holder.get();
    }

    /**
     * Counts rows by opening an unfiltered cursor over the whole table. At 3000 rows or more it
     * deletes every row, not just the oldest ones, and logs the number deleted.
     */
    public void trimToLimit() {
        dbProxy.execute(TraceUtil.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                Database db = dbProxy.getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query("addition", null, null, null, null, null, null);
                    // A null cursor counts as zero rows, so nothing is deleted.
                    int count = cursor != null ? cursor.getCount() : 0;
                    if (count < 3000) {
                        IMLog.info("MsgAdditionDBProxy", "cleanAsync", "no need clean, count=%d", count);
                        return;
                    }

                    IMLog.info("MsgAdditionDBProxy", "cleanAsync", "count=%d", db.delete("addition", null, null));
                } finally {
                    IOUtils.closeQuietly(cursor);
                }
            }
        }), null);
    }
}
