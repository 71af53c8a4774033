package com.sankuai.xm.im.message.history;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.server.IMServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a session's history from the server; the messages of a page are kept in the local database.
 */
public class HistoryController {

    /**
     * A page: its messages (newest first) and whether older ones remain.
     */
    public interface HistoryMessageCallback {
        void onSuccess(SessionId sessionId, List<IMMessage> messages, boolean hasMore);

        void onFailure(int code, String message);
    }

    public void queryHistory(final SessionId sessionId, long beforeMsgId, final long sessionStartTime, int limit,
            final HistoryMessageCallback callback) {
        if (!ConnectionManager.getInstance().isConnected()) {
            callback.onFailure(10007, "not connected");
            return;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("key", serverKey(sessionId));
            req.put("msgId", beforeMsgId);
            req.put("limit", limit);
        } catch (JSONException ignored) {
        }
        ConnectionManager.getInstance().request(IMServer.CMD_HISTORY, req, new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                if (code != 0) {
                    callback.onFailure(code, "history failed");
                    return;
                }
                List<IMMessage> list = new ArrayList<>();
                boolean hasMore = body.optBoolean("hasMore");
                JSONArray arr = body.optJSONArray("msgs");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    IMMessage m = MessageUtils.fromJson(arr.optJSONObject(i).toString());
                    if (m != null && m.getSts() <= sessionStartTime) {
                        // from before the session's start (it was deleted or cleared), as all older ones are
                        hasMore = false;
                        break;
                    }
                    if (m != null) {
                        localize(m);
                        DBProxy.getInstance().saveMessage(m);
                        list.add(m);
                    }
                }
                callback.onSuccess(sessionId, list, hasMore);
            }
        });
    }

    /**
     * The server's key of the conversation of this account with the session's peer.
     */
    public static String serverKey(SessionId sid) {
        long uid = com.sankuai.xm.im.IMClient.getInstance().getUid();
        if (MessageUtils.isPubService(sid.getCategory())) {
            return "pub_" + sid.getChatId() + "_" + uid;
        }
        return "peer_" + Math.min(uid, sid.getChatId()) + "_" + Math.max(uid, sid.getChatId());
    }

    /**
     * A server message as this account sees it: the chat is the other side, the state sent or received.
     */
    public static void localize(IMMessage m) {
        long uid = com.sankuai.xm.im.IMClient.getInstance().getUid();
        if (!MessageUtils.isPubService(m.getCategory())) {
            m.setChatId(m.getFromUid() == uid ? m.getToUid() : m.getFromUid());
        }
        if (m.getFromUid() == uid) {
            m.setDirection(1);
            m.setMsgStatus(5);
        } else {
            m.setDirection(2);
            if (m.getMsgStatus() != 9) {
                m.setMsgStatus(7);
            }
        }
    }
}
