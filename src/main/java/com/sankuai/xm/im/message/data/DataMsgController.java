/*
 * Converts between data-channel records and IM message beans, and hands incoming ones to the
 * listeners registered with ListenerService. Sending follows a fixed sequence. sendMessage first
 * registers the message and callback as a pending send through messageManager, then passes the
 * converted record to DataClient. Later, handleSendResult finds that entry by uuid, writes the
 * server-assigned id, times and status onto the same message object, and calls the callback.
 * Incoming record lists go through dispatchRecords or dispatchTTMessages, which convert records
 * one at a time in list order.
 */
package com.sankuai.xm.im.message.data;

import com.sankuai.xm.DataClient;
import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.coredata.bean.ChatRecord;
import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.utils.ImLog;
import com.sankuai.xm.im.utils.MessageConverter;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.List;

@Deprecated
public class DataMsgController {

    /**
     * Shared store of pending sends: notifySending adds entries here and handleSendResult reads
     * them back by uuid.
     */
    public MessageManager messageManager;

    public DataMsgController(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * Builds the outgoing record for sendMessage; fields not copied here, such as sts and msgType,
     * are not set on the record.
     */
    public static DataRecord toDataRecord(DataMessage msg) {
        DataRecord record = new DataRecord();
        record.setChannel(msg.getChannel());
        record.setCts(msg.getCts());
        record.setMessage(msg.getMessage());
        record.setMsgId(msg.getMsgId());
        record.setMsgUuid(msg.getMsgUuid());
        record.setType(msg.getType());

        return record;
    }

    /**
     * The record's uuid and cts are not carried over; sts is derived from the id instead.
     */
    public static DataMessage fromDataRecord(DataRecord record) {
        DataMessage msg = new DataMessage();
        msg.setMessage(record.getMessage());
        msg.setMsgType(-2);
        msg.setType(record.getType());
        msg.setMsgId(record.getMsgId());
        // Reads msgId back from msg, so this must stay after setMsgId or the stamp would be
        // computed from the default id.
        msg.setSts(MessageUtils.msgIdToStamp(msg.getMsgId()));
        msg.setChannel(record.getChannel());
        return msg;
    }

    /**
     * Builds an incoming message addressed to the local user: toUid is the current uid at
     * conversion time and the remaining routing fields are fixed constants.
     */
    public static TTMessage toTTMessage(ChatRecord record) {
        TTMessage ttMessage = new TTMessage();
        ttMessage.setMsgUuid(record.getMsgUuid());
        ttMessage.setMsgId(record.getMsgId());
        ttMessage.setData(record.getData());
        ttMessage.setCategory(3);
        ttMessage.setPubCategory(6);
        ttMessage.setFromUid(record.getFromUid());
        ttMessage.setToUid(IMClient.getInstance().getUid());
        // chatId is the sender's uid, so the conversation is keyed by who sent the record.
        ttMessage.setChatId(record.getFromUid());
        ttMessage.setPeerAppId((short) 0);
        ttMessage.setDirection(2);
        ttMessage.setMsgStatus(7);
        ttMessage.setPeerUid(0L);
        ttMessage.setCts(record.getCts());
        ttMessage.setFromAppId(record.getFromAppId());
        ttMessage.setToAppId(record.getToAppId());
        ttMessage.setFileStatus(0);
        // As in fromDataRecord, this depends on msgId having been set first.
        ttMessage.setSts(MessageUtils.msgIdToStamp(ttMessage.getMsgId()));
        ttMessage.setChannel((short) 0);
        ttMessage.setPushType(record.getPushType());
        return ttMessage;
    }

    /**
     * Without a callback nothing is registered, so a later handleSendResult for this uuid returns
     * without effect. The entry is added before status 3 is reported.
     */
    public final void notifySending(IMMessage msg, IMClient.SendMessageCallback callback) {
        if (callback != null) {
            messageManager.addPendingSend(msg, callback);
            callback.onStatusChanged(msg, 3);
        }
    }

    /**
     * MessageConverter.convert runs inside visit, so it is called once for each listener visited.
     */
    public void dispatchDataMessage(final DataMessage dataMessage, final boolean offline) {
        ServiceManager.getService(ListenerService.class).getListeners(IMClient.OnReceiveDataMsgListener.class)
                .traverse(new CollectionUtils.Visitor<IMClient.OnReceiveDataMsgListener>() {
                    @Override
                    public boolean visit(IMClient.OnReceiveDataMsgListener listener) {
                        listener.onReceived(MessageConverter.convert(dataMessage), offline);
                        return false;
                    }
                });
    }

    /**
     * Every listener visited receives the same TTMessage instance.
     */
    public final void dispatchTTMessage(final TTMessage ttMessage) {
        ServiceManager.getService(ListenerService.class).getListeners(IMClient.ReceiveTTMessageListener.class)
                .traverse(new CollectionUtils.Visitor<IMClient.ReceiveTTMessageListener>() {
                    @Override
                    public boolean visit(IMClient.ReceiveTTMessageListener listener) {
                        listener.onReceivedTTMessage(ttMessage);
                        return false;
                    }
                });
    }

    /**
     * Null or empty input returns early.
     */
    public void dispatchRecords(List<DataRecord> records, boolean offline) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        for (DataRecord record : records) {
            dispatchDataMessage(fromDataRecord(record), offline);
        }
    }

    public void dispatchTTMessages(List<ChatRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        for (ChatRecord record : records) {
            dispatchTTMessage(toTTMessage(record));
        }
    }

    /**
     * Example: code 0 gives status 5, errorCode 0 and onSuccess; code 12 gives status 4, a logged
     * error and onFailure(msg, 12). An unknown uuid returns silently. The message is updated in
     * place before the callback, so the callback sees the server id and times.
     */
    public void handleSendResult(int code, String uuid, long msgId, long ts) {
        MessageManager.PendingSend pendingSend = messageManager.getPendingSend(uuid);
        if (pendingSend == null) {
            return;
        }

        IMMessage msg = pendingSend.getMessage();
        msg.setCts(ts);
        msg.setMsgId(msgId);
        msg.setMsgStatus(code == 0 ? 5 : 4);
        // sts comes from the server msgId, not from ts.
        msg.setSts(MessageUtils.msgIdToStamp(msgId));
        msg.setErrorCode(code);

        IMClient.SendMessageCallback callback = pendingSend.getCallback();
        if (callback != null) {
            if (code == 0) {
                callback.onSuccess(msg);
            } else {
                ImLog.error("DataMsgController::onSendMessageResult, code = " + code);
                callback.onFailure(msg, code);
            }
        }
    }

    /**
     * The pending entry is registered before the send so that it already exists when the result
     * arrives. The return value is whatever DataClient.send returns.
     */
    public int sendMessage(DataMessage dataMessage, IMClient.SendMessageCallback callback) {
        notifySending(dataMessage, callback);
        return DataClient.getInstance().send(toDataRecord(dataMessage));
    }
}
