/*
 * Listens to DataClient as a service: doInit registers for data and TT messages, and doRelease
 * unregisters. Incoming DataRecords first pass through processRecord. Types 113 and 152 can be
 * consumed locally, triggering a server-requested wipe, file-cache clearing, session deletion,
 * channel cleanup or session ext updates. Consumed records are acked when DataClient does not
 * auto-ack. Records that are not consumed are forwarded to DataMsgController for listener
 * dispatch. ChatRecords go straight to the controller as TT messages, and send results of both
 * record kinds end in the controller's handleSendResult. The controller is fetched lazily from the
 * message manager.
 */
package com.sankuai.xm.im.message.data;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.sankuai.xm.DataClient;
import com.sankuai.xm.base.db.DBManager;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.coredata.bean.ChatRecord;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.file.proxy.FileProxy;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.ImLog;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMsgHandler extends AbstractService implements DataMessageProcessor.IDataMessageListener,
        DataMessageProcessor.ITTMessageListener {

    /**
     * Null until getController first runs.
     */
    public DataMsgController controller;

    /**
     * The wipe is asynchronous. Session reset and the full resync run in its callback, so they
     * start only after local data is gone and synced data is not erased by it.
     */
    public final void cleanByServer() {
        ImLog.info("DataMsgHandler::cleanByServer, start, uid = " + IMClient.getInstance().getUid());
        DBManager.getInstance().cleanAllData(new IMClient.ResultCallback<Void>() {
            @Override
            public void onResult(Void data) {
                ImLog.info("DataMsgHandler::cleanByServer, finish, uid = " + IMClient.getInstance().getUid());

                IMClient.getInstance().getSessionProcessor().reset(false);
                IMClient.getInstance().syncData(0, (short) -1);
            }
        });
    }

    /**
     * Lazy lookup with no locking; the first caller caches the manager's controller.
     */
    public final DataMsgController getController() {
        if (controller == null) {
            controller = IMClient.getInstance().getMessageManager().getDataMsgController();
        }

        return controller;
    }

    /**
     * True means consumed, so the caller does not dispatch the record. A null record returns true
     * and is dropped. Example: a type 152 record with action "imExt" returns true and is acked
     * unless auto-ack is on; a type 100 record returns false and is forwarded unacked.
     */
    public final boolean processRecord(DataRecord dataRecord, boolean offline) {
        if (dataRecord == null) {
            return true;
        }

        boolean processed = false;
        // 113: instruction record, 152: JSON data record
        switch (dataRecord.getType()) {
            case 113:
                processed = processInsRecord(dataRecord, offline);
                break;

            case 152:
                processed = processJsonRecord(dataRecord, offline);
                break;
            default:
                break;
        }

        // Only consumed records are acked here.
        if (processed && !DataClient.getInstance().isAutoAck()) {
            DataClient.getInstance().ack(dataRecord);
        }

        return processed;
    }

    /**
     * Returns false for unparsable JSON or an unrecognised action, so such records are dispatched
     * instead. Any of the six known actions returns true even when its array is missing or empty,
     * so those records are consumed without effect.
     */
    public final boolean processJsonRecord(@NonNull DataRecord record, boolean offline) {
        if (record.getType() != 152) {
            return false;
        }

        String action = null;
        JSONObject jObj = null;
        try {
            // Decodes the bytes with the platform default charset.
            String message = new String(record.getMessage());
            jObj = new JSONObject(message);
            action = jObj.optString("action");
        } catch (JSONException e) {
            ImLog.exception(e);
        }

        if (jObj == null) {
            return false;
        }

        // Each listed session maps to {mid, delTs}; delTs is shared by all entries and a missing
        // mid reads as 0. Entries whose session can't be parsed are skipped, and a duplicate
        // session keeps the later entry.
        if (StringUtils.matchesAny(action, "imchat", "pubchat")) {
            JSONArray chatArray = jObj.optJSONArray("chat");
            long delTs = jObj.optLong("delTs");
            //构造deleteSessions
            if (chatArray != null && chatArray.length() > 0) {
                Map<SessionId, Long[]> deleteSessions = new HashMap<>();
                for (int i = 0; i < chatArray.length(); i++) {
                    JSONObject jSingleChat = chatArray.optJSONObject(i);
                    if (jSingleChat == null) {
                        continue;
                    }

                    int sType = StringUtils.matches(action, "imchat") ? 1 : 2;
                    SessionId sessionId = MessageUtils.sessionIdFromApiJson(sType, jSingleChat);
                    if (sessionId == null) {
                        continue;
                    }
                    deleteSessions.put(sessionId, new Long[]{jSingleChat.optLong("mid"), delTs});
                }

                // Called whenever the array is non-empty, even if every entry was skipped and the
                // map is empty.
                IMClient.getInstance().getSessionProcessor().deleteSessions(deleteSessions);
            }
        } else if (StringUtils.matchesAny(action, "pubChatAll", "imChatAll")) {
            ImLog.info("DataMsgHandler::clean sessions, data=%s", jObj);
            JSONArray channels = jObj.optJSONArray("channels");
            if (channels != null && channels.length() > 0) {
                long cleanTs = jObj.optLong("cleanTs");
                short[] channelArray = new short[channels.length()];
                for (int i = 0; i < channels.length(); i++) {
                    // The cast wraps values outside the short range, e.g. 70000 becomes 4464; a
                    // non-numeric entry reads as 0.
                    channelArray[i] = (short) channels.optInt(i);
                }

                int[] categoryArray = CollectionUtils.toIntArray(StringUtils.matches(action, "imChatAll")
                        ? MessageUtils.getAllCategoryOfService(1, 2)
                        : MessageUtils.getAllCategoryOfService(3));

                IMClient.getInstance().getSessionProcessor().cleanSessions(channelArray, categoryArray, true, cleanTs, true, true, null);
            } else {
                ImLog.warn("DataMsgHandler::del %s is not valid", action);
            }
        } else if (StringUtils.matchesAny(action, "imExt", "pubExt")) {
            JSONArray chatArray = jObj.optJSONArray("chat");
            if (chatArray != null && chatArray.length() > 0) {
                Map<SessionId, JSONObject> extTagsMap = new HashMap<>();
                int sType = StringUtils.matches(action, "imExt") ? 1 : 2;
                for (int i = 0; i < chatArray.length(); i++) {
                    JSONObject singleChat = chatArray.optJSONObject(i);
                    if (singleChat != null) {
                        SessionId sessionId = MessageUtils.sessionIdFromApiJson(sType, singleChat);
                        try {
                            JSONObject extJObj = new JSONObject();
                            String ext = singleChat.optString("ext");
                            if (!StringUtils.isEmpty(ext)) {
                                extJObj.put("ext", new JSONObject(ext));
                            }
                            extJObj.put("extTs", singleChat.optLong("extTs"));
                            extTagsMap.put(sessionId, extJObj);
                        } catch (JSONException ignore) {
                        }
                    }
                }

                // When every entry was dropped, no update is made, though the record is still
                // consumed.
                if (!extTagsMap.isEmpty()) {
                    ImLog.debug("tags query from data sdk");
                    IMClient.getInstance().getSessionProcessor().updateSessionExt(extTagsMap);
                }
            }
        } else {
            // A missing action reads as an empty string from optString and lands here.
            return false;
        }

        return true;
    }

    /**
     * The payload is Base64 (NO_WRAP) JSON. insType 1 runs the full wipe and resync, and 5 clears
     * the file cache. Anything else returns false and the record is dispatched. That includes a
     * missing insType, which reads as 0, and a JSON parse failure, which leaves the type at -1.
     */
    public final boolean processInsRecord(@NonNull DataRecord record, boolean offline) {
        if (record.getType() != 113) {
            return false;
        }

        int type = -1;
        try {
            byte[] data = Base64.decode(record.getMessage(), Base64.NO_WRAP);
            String message = new String(data);
            JSONObject jObj = new JSONObject(message);
            type = jObj.optInt("insType");
        } catch (JSONException e) {
            ImLog.exception(e);
        }

        switch (type) {
            case 1:
                cleanByServer();
                break;

            case 5:
                FileProxy.getInstance().cleanCache();
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Registers for both streams before the base init runs.
     */
    @Override
    public int doInit() {
        DataClient.getInstance().addDataMessageListener(this);
        DataClient.getInstance().addTTMessageListener(this);
        return super.doInit();
    }

    /**
     * The base release runs before the listeners are removed.
     */
    @Override
    public void doRelease() {
        super.doRelease();

        DataClient.getInstance().removeDataMessageListener(this);
        DataClient.getInstance().removeTTMessageListener(this);
    }

    /**
     * Example: records [type 113 with insType 5, type 200] clear the file cache for the first, and
     * only the second is forwarded. Forwarded records keep their original order.
     */
    @Override
    public void onReceiveMessage(List<DataRecord> records, boolean offline) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        List<DataRecord> toProcess = new ArrayList<>();
        for (DataRecord record : records) {
            if (!processRecord(record, offline)) {
                toProcess.add(record);
            }
        }

        if (toProcess.size() > 0) {
            getController().dispatchRecords(toProcess, offline);
        }
    }

    /**
     * Both send-result callbacks resolve against the same pending-send store by uuid.
     */
    @Override
    public void onSendMessageRes(int code, DataRecord pkt) {
        getController().handleSendResult(code, pkt.getMsgUuid(), pkt.getMsgId(), pkt.getCts());
    }

    @Override
    public void onSendMessageRes(int code, ChatRecord pkt) {
        getController().handleSendResult(code, pkt.getMsgUuid(), pkt.getMsgId(), pkt.getCts());
    }

    /**
     * Chat records skip processRecord entirely; the whole list is forwarded.
     */
    @Override
    public void onReceiveMessage(List<ChatRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        getController().dispatchTTMessages(records);
    }
}
