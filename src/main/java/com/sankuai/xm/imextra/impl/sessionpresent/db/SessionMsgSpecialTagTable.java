/*
 * Reads, deletes and writes per-message tags in the chat_msg_tag table through a DB proxy. The
 * query helpers build SqlCondition filters, join them with AND and map cursor rows to objects
 * through TinyOrmManager. queryList only reads, while queryByConditions reads and then deletes the
 * same rows, so queryByChat, queryByMsgUuids, queryByChatBefore and clearBefore remove the tags
 * they return. The public entry points run their work inside dbProxy.execute and hand results back
 * through a ResultHolder, and saveAll writes a batch inside one transaction.
 */
package com.sankuai.xm.imextra.impl.sessionpresent.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.db.DbConnection;
import com.sankuai.xm.base.tinyorm.ResultHolder;
import com.sankuai.xm.base.tinyorm.TinyOrmManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.NetworkConfig;
import com.sankuai.xm.im.cache.IdSetUtils;
import com.sankuai.xm.im.cache.SqlCondition;
import com.sankuai.xm.imextra.db.IMExtraDBProxy;
import com.sankuai.xm.log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 回话Presence标签
 */

public class SessionMsgSpecialTagTable {

    /**
     * Supplies the writable connection, the transaction calls and the execute runner used by every
     * method here.
     */
    public final IMExtraDBProxy dbProxy;

    public SessionMsgSpecialTagTable(IMExtraDBProxy dbProxy) {
        this.dbProxy = dbProxy;
    }

    /**
     * 查询并删除会话全部消息标记
     *
     * @param chats  会话列表
     * @param source tag来源，-1代表所有source
     * @return 消息tag列表
     */
    public List<DBSessionMsgSpecialTag> queryByChat(final Set<String> chats, final int source) {
        // A null or empty chat set returns null without running any query.
        if (CollectionUtils.isEmpty(chats)) {
            return null;
        }
        final ResultHolder<List<DBSessionMsgSpecialTag>> result = new ResultHolder<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SqlCondition chatCondition = SqlCondition.in("chat", chats, true);
                // A source of -1 skips the source filter: with source 3, rows must match both a
                // listed chat and source 3, while -1 takes every source for those chats.
                if (source != -1) {
                    SqlCondition sourceCondition = SqlCondition.equal("source", source + "", false);
                    result.set(SessionMsgSpecialTagTable.this.queryByConditions(chatCondition, sourceCondition));
                } else {
                    result.set(SessionMsgSpecialTagTable.this.queryByConditions(chatCondition));
                }
            }
        }, null);
        // The holder is read after execute returns; it is null when no rows matched or when the
        // delete removed nothing.
        return result.get();
    }

    public List<DBSessionMsgSpecialTag> queryByMsgUuids(final Set<String> msgUuids) {
        if (CollectionUtils.isEmpty(msgUuids)) {
            return null;
        }
        final ResultHolder<List<DBSessionMsgSpecialTag>> result = new ResultHolder<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                // Only source-0 tags of the given messages are read and deleted; tags from other
                // sources stay in the table.
                SqlCondition uuidCondition = SqlCondition.in("msgUuid", msgUuids, true);
                SqlCondition sourceCondition = SqlCondition.equal("source",
                    "0", false);
                result.set(SessionMsgSpecialTagTable.this.queryByConditions(uuidCondition, sourceCondition));
            }
        }, null);
        return result.get();

    }


    /**
     * 查询符合条件的tag并删除，删除失败时返回null
     */
    public final List<DBSessionMsgSpecialTag> queryByConditions(@NonNull SqlCondition... conditions) {
        // The select and the delete use the same AND-joined WHERE text, so the rows deleted are
        // the ones matched by the read.
        List<DBSessionMsgSpecialTag> queryList = queryList(conditions);
        // A null or empty read returns early and skips the delete.
        if (CollectionUtils.isEmpty(queryList)) {
            return queryList;
        }
        int deleteCount = dbProxy.getWritableDatabase().delete("chat_msg_tag",
            IdSetUtils.joinNonEmpty(" AND ", conditions),
            null);
        // A delete count of zero turns a non-empty read into null.
        return deleteCount > 0 ? queryList : null;
    }

    /**
     * 查询指定tag
     *
     * @param allTags 指定tag查询
     * @param sts     指定开始时间大于查询
     */
    public List<DBSessionMsgSpecialTag> queryByTagsSince(final Set<String> allTags, final long sts) {
        final ResultHolder<List<DBSessionMsgSpecialTag>> result = new ResultHolder<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                // An empty tag set leaves this condition null, and it is passed to joinNonEmpty
                // together with the others.
                SqlCondition tagCondition = CollectionUtils.isEmpty(allTags) ? null : SqlCondition.in(
                    "tag",
                    allTags, true);

                SqlCondition stsCondition = SqlCondition.compare("sts", sts + "", ">", false);

                // Keeps only tags whose tts is later than the current time; unlike the chat
                // queries, this method reads without deleting.
                SqlCondition ttsCondition = SqlCondition.compare("tts", System.currentTimeMillis() + "",
                    ">", false);
                result.set(queryList(tagCondition, stsCondition, ttsCondition));
            }
        }, null);

        return result.get();
    }

    public final List<DBSessionMsgSpecialTag> queryList(@NonNull SqlCondition... conditions) {
        Cursor cursor = null;
        try {
            // No selection arguments are passed, so the joined WHERE text must carry the values
            // itself.
            String query = IdSetUtils.joinNonEmpty(" AND ", conditions);
            cursor = dbProxy.getWritableDatabase().query("chat_msg_tag", null,
                query,
                null, null, null, null);

            // A null cursor or zero rows yields null rather than an empty list.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            List<DBSessionMsgSpecialTag> retList = new LinkedList<>();
            while (cursor.moveToNext()) {
                DBSessionMsgSpecialTag one = TinyOrmManager.getInstance().fromCursor(DBSessionMsgSpecialTag.class, cursor);
                retList.add(one);
            }
            return retList;
        } finally {
            // Runs on every path, including the early null return.
            NetworkConfig.close(cursor);
        }
    }

    /**
     * 查询并删除指定会话指定时间之前所有的tag
     */
    public List<DBSessionMsgSpecialTag> queryByChatBefore(final String chat, final long sts) {
        final ResultHolder<List<DBSessionMsgSpecialTag>> result = new ResultHolder<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SqlCondition chatCondition = SqlCondition.equal("chat",
                    chat, true);

                // The <= comparison includes the boundary: with sts 1000, a tag at sts 1000 is
                // read and deleted, while one at 1001 is kept.
                SqlCondition stsCondition = SqlCondition.compare("sts",
                    sts + "", "<=", false);
                result.set(queryByConditions(chatCondition, stsCondition));
            }
        }, null);

        return result.get();
    }

    public void saveAll(final List<DBSessionMsgSpecialTag> tags) {
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection writableDatabase = dbProxy.getWritableDatabase();
                try {
                    // setTransactionSuccessful is reached only if every write returns normally;
                    // endTransaction runs in finally either way, so a throwing write leaves the
                    // batch unmarked.
                    dbProxy.beginTransaction(writableDatabase);

                    for (DBSessionMsgSpecialTag t : tags) {
                        TinyOrmManager.getInstance().write(writableDatabase, t);
                    }

                    dbProxy.setTransactionSuccessful(writableDatabase);
                } finally {
                    dbProxy.endTransaction(writableDatabase);
                }
            }
        }, null);

    }

    public void clearBefore(final long before) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                // Tags whose tts is at or before the cutoff are deleted through queryByConditions,
                // and the log reports how many were read and deleted.
                SqlCondition ttsCondition = SqlCondition.compare("tts",
                    before + "",
                    "<=", false);
                List<DBSessionMsgSpecialTag> queryList = SessionMsgSpecialTagTable.this.queryByConditions(ttsCondition);
                Logger.d("SessionMsgSpecialTagTableProxy", "clear before %d, deleted %d", before, CollectionUtils.sizeOf(queryList));
            }
        }, null);
    }
}
