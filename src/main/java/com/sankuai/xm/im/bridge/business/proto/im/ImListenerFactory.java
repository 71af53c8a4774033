/*
 * Turns events from the IM SDK into JSONObject payloads and hands them to a ProtoResultPublisher.
 * Each factory method returns an anonymous listener that holds only the publisher it was given. On
 * each event, the listener builds a Map or JSONObject and publishes it, either through publishMap
 * or publishMessages or directly through publisher.publish. The class keeps no other state and
 * needs no call order, so any listener can be built and registered on its own. Every callback body
 * catches Throwable and only logs it, so no exception from a conversion or from publish reaches
 * the caller that fired the event.
 */
package com.sankuai.xm.im.bridge.business.proto.im;

import android.media.MediaPlayer;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.OnEventListener;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.message.api.MsgAdditionService;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MessageSendInfo;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.notice.bean.NoticeMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.im.session.listener.SessionExtEvent;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and only static methods. Each listener it returns is independent, so several
 * listeners can share one publisher or each use its own.
 */
public class ImListenerFactory {

    /**
     * A List<DataMessage> cannot be passed where a List<IMMessage> is expected, because Java
     * generics are invariant. The elements are therefore copied into a new IMMessage list, which
     * compiles only because DataMessage is a subtype. A null or empty input returns without
     * logging, unlike publishMessages.
     */
    public static void publishDataMessages(ProtoResultPublisher publisher, List<DataMessage> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        List<IMMessage> tmp = new ArrayList<>();
        tmp.addAll(messages);
        publishMessages(publisher, tmp);
    }

    /**
     * Publishes a batch as {"messages": [...]}. A null or empty list is logged and skipped, so no
     * payload with an empty array is ever sent from here.
     */
    public static void publishMessages(ProtoResultPublisher publisher, List<IMMessage> messages) {
        try {
            if (CollectionUtils.isEmpty(messages)) {
                BridgeLog.info("onReceiveMessages, messages is null");
                return;
            }
            JSONObject jsonObj = new JSONObject();
            // The converter gets a fresh shallow copy of the list rather than the caller's own
            // list object.
            jsonObj.put("messages", ProtoConverter.messagesToJson(new ArrayList<>(messages)));
            BridgeLog.info("onReceiveMessages, messages: %d", CollectionUtils.size(messages));
            // The timer starts after conversion, so the logged cost covers only publisher.publish.
            long pre = System.currentTimeMillis();
            publisher.publish(jsonObj);
            BridgeLog.info("onReceiveMessages, messages publish time cost: %s ", System.currentTimeMillis() - pre);
        } catch (Throwable e) {
            BridgeLog.error("onReceiveMessages exception:" + e);
        }
    }

    /**
     * There is no emptiness guard here, unlike publishMessages. An empty list is still converted
     * and published if conversion succeeds. isDeleted tells the receiver whether the batch lists
     * changed sessions (false) or removed ones (true).
     */
    public static void publishSessions(ProtoResultPublisher publisher, List<SessionEntry> sessions, boolean isDel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessions", ProtoConverter.sessionsToJson(sessions));
            jsonObject.put("isDeleted", isDel);
            publisher.publish(jsonObject);
        } catch (Throwable e) {
            BridgeLog.error("onSessionChangedEvent exception:" + e);
        }
    }

    /**
     * Wraps the map with the org.json JSONObject(Map) constructor. A null or empty map publishes
     * nothing, so every map-based listener below must put at least one key.
     */
    public static void publishMap(ProtoResultPublisher publisher, Map<String, Object> params) {
        try {
            if (null != params && params.size() > 0) {
                publisher.publish(new JSONObject(params));
            }
        } catch (Throwable e) {
            BridgeLog.error("publish exception:" + e);
        }
    }

    /**
     * Puts a single message into a one-element array under "messages". This gives the same key and
     * array shape as publishMessages.
     */
    public static void publishMessageStatus(ProtoResultPublisher publisher, IMMessage message) {
        try {
            JSONObject result = new JSONObject();
            JSONObject messageObject = ProtoConverter.messageToJson(message);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(messageObject);
            result.put("messages", jsonArray);
            publisher.publish(result);
        } catch (Throwable e) {
            BridgeLog.error("publishMessageStatusChange exception:" + e);
        }
    }

    /**
     * Sends status changes and content changes of one message through the same single-message
     * payload.
     */
    public static void publishMessageChange(ProtoResultPublisher publisher, IMMessage message) {
        publishMessageStatus(publisher, message);
    }

    /**
     * The raw List parameter is forwarded unchecked to publishMessages, so callers must pass
     * IMMessage elements. Null and empty lists are dropped there.
     */
    public static void publishMessageList(ProtoResultPublisher publisher, List received) {
        publishMessages(publisher, received);
    }

    /**
     * Raw-list counterpart for data messages. Elements must be DataMessage, and null or empty
     * lists are dropped in publishDataMessages.
     */
    public static void publishDataMessageList(ProtoResultPublisher publisher, List received) {
        publishDataMessages(publisher, received);
    }

    /**
     * Reports playback with one "status" key: 1 when prepared, 2 on completion, 3 on error. The
     * MediaPlayer, what and extra arguments are not included in the payload.
     */
    public static IAudioPlayListener audioPlayListener(ProtoResultPublisher publisher) {
        return new IAudioPlayListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 2);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("audioPlay::onCompletion exception:" + e);
                }
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 3);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("audioPlay::onError exception:" + e);
                }
                // Always returns false, whether or not publishing succeeded.
                return false;
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 1);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("audioPlay::onPrepared exception:" + e);
                }
            }
        };
    }

    /**
     * Reports recording with a "status" key: 1 on start, 3 on error, and 2 or 4 on finish
     * depending on whether a file was produced. Start and error also carry the file path string
     * they were given.
     */
    public static IRecordListener audioRecordListener(ProtoResultPublisher publisher) {
        return new IRecordListener() {
            @Override
            public void onError(String filePath) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 3);
                    reportParams.put("filePath", filePath);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("audioRecord::onError exception:" + e);
                }
            }

            @Override
            public void onFinish(long duration, long size, File audioFile) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    // A finish with no file reports status 4 rather than 2. For example, audioFile
                    // null with duration 0 and size 0 gives
                    // {"status":4,"filePath":"","duration":0,"size":0}.
                    reportParams.put("status", audioFile != null ? 2 : 4);
                    // When the file exists, the File object itself is stored under "filePath", not
                    // a path string. Its JSON form is left to JSONObject's wrapping of the map
                    // values.
                    reportParams.put("filePath", null == audioFile ? "" : audioFile);
                    reportParams.put("duration", duration);
                    reportParams.put("size", size);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("audioRecord::onFinish exception:" + e);
                }
            }

            @Override
            public void onStart(String filePath) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 1);
                    reportParams.put("filePath", filePath);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("audioRecord::onStart exception:" + e);
                }
            }
        };
    }

    /**
     * Status 1 signals that the opposite configuration changed and carries no data. Status 2
     * carries a "data" array of group opposite infos, either received from the server or built
     * from send results.
     */
    public static GroupOppositeController.OnGroupOppositeChangeListener groupOppositeListener(ProtoResultPublisher publisher) {
        return new GroupOppositeController.OnGroupOppositeChangeListener() {
            @Override
            public void onOppositeConfigChanged() {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 1);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("groupOpposite::onOppositeConfigChanged exception:" + e);
                }
            }

            @Override
            public void onReceiveOppositeInfo(List<GroupOppositeController.GroupOppositeInfo> infos) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 2);
                    // An empty or null list is not filtered here; whatever the converter returns
                    // is published under "data".
                    reportParams.put("data", ProtoConverter.groupOppositesToJson(infos));
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("groupOpposite::onReceiveOppositeInfo exception:" + e);
                }
            }

            // Turns a send result into the same status-2 payload as received infos, so the
            // receiver handles both the same way. An empty or null id list publishes nothing.
            @Override
            public void onSendOppositeRes(int resCode, List<Long> sendOppositeMsgIds) {
                try {
                    if (CollectionUtils.isEmpty(sendOppositeMsgIds)) {
                        return;
                    }
                    List<GroupOppositeController.GroupOppositeInfo> opposites = new ArrayList<>();
                    // Each message id gets its own info carrying the shared result code. For
                    // example, resCode 0 with ids [5, 6] yields two infos: (5, 0) and (6, 0).
                    for (Long msgId : sendOppositeMsgIds) {
                        GroupOppositeController.GroupOppositeInfo opposite = new GroupOppositeController.GroupOppositeInfo();
                        opposite.setMsgId(msgId);
                        opposite.setResCode(resCode);
                        opposites.add(opposite);
                    }

                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 2);
                    reportParams.put("data", ProtoConverter.groupOppositesToJson(opposites));
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("groupOpposite::onSendOppositeRes exception:" + e);
                }
            }
        };
    }

    /**
     * Every payload carries "loginStatus", mapped from a ConnectionState by the converter. Only
     * auth errors and successful connects also carry "resCode".
     */
    public static IMClient.IConnectListener connectionListener(ProtoResultPublisher publisher) {
        return new IMClient.IConnectListener() {

            @Override
            public void onAuthError(int resCode) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    // The SDK's resCode is passed through unchanged next to the AUTH_FAILURE login
                    // status.
                    reportParams.put("loginStatus", ProtoConverter.toLoginStatus(ConnectionState.AUTH_FAILURE));
                    reportParams.put("resCode", resCode);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("loginStatus::onAuthError exception:" + e);
                }
            }

            @Override
            public void onConnected(long connectTime, String xmToken, String alToken, String businessInfo) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("loginStatus", ProtoConverter.toLoginStatus(ConnectionState.CONNECTED));
                    // A successful connect always reports resCode 0, along with the tokens and
                    // business info exactly as received.
                    reportParams.put("resCode", 0);
                    // The value stored under "uid" is the connectTime argument, turned into
                    // decimal text by string concatenation. For example, 42 becomes "42".
                    reportParams.put("uid", connectTime + "");
                    reportParams.put("xmToken", xmToken);
                    reportParams.put("alToken", alToken);
                    reportParams.put("businessInfo", businessInfo);
                    // isDeviceChange is read from the LoginManager singleton when the callback
                    // runs. It is not a parameter of the event.
                    reportParams.put("isDeviceChange", LoginManager.getInstance().isDeviceChange());
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("loginStatus::onConnected exception:" + e);
                }
            }

            // The uid and reasonCode arguments are dropped; only the KICKOFF login status is
            // published.
            @Override
            public void onKickedOut(long uid, int reasonCode) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("loginStatus", ProtoConverter.toLoginStatus(ConnectionState.KICKOFF));
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("loginStatus::onKickedOut exception:" + e);
                }
            }

            // The offLine flag is not reported; every logoff maps to the LOGOFF status.
            @Override
            public void onLogoff(boolean offLine) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("loginStatus", ProtoConverter.toLoginStatus(ConnectionState.LOGOFF));
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("loginStatus::onLogoff exception:" + e);
                }
            }

            @Override
            public void onStatusChanged(ConnectionState state) {
                try {
                    // Only these three states are published here. CONNECTED, AUTH_FAILURE, KICKOFF
                    // and LOGOFF payloads come from the dedicated callbacks above, and any other
                    // state is ignored.
                    if (state == ConnectionState.NONE_NET || state == ConnectionState.CONNECTING || state == ConnectionState.DISCONNECTED) {
                        Map<String, Object> reportParams = new HashMap<>();
                        reportParams.put("loginStatus", ProtoConverter.toLoginStatus(state));
                        publishMap(publisher, reportParams);
                    }
                } catch (Throwable e) {
                    BridgeLog.error("loginStatus::onStatusChanged exception:" + e);
                }
            }
        };
    }

    /**
     * Reports downloads keyed by "url" (the fileKey) and "localPath". Status 1 means progress, 2
     * success and 3 failure. Success and progress carry "percent"; failure carries "code" and
     * "message".
     */
    public static DownloadOperationListener downloadListener(ProtoResultPublisher publisher) {
        return new DownloadOperationListener() {

            @Override
            public void onFailure(String fileKey, String dir, int error, String desc) {
                try {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("status", 3);
                    resultMap.put("url", fileKey);
                    resultMap.put("localPath", dir);
                    // The SDK error number is mapped by the converter before publishing, while
                    // desc is passed as is.
                    resultMap.put("code", ProtoConverter.toErrorCode(error));
                    resultMap.put("message", desc);
                    publishMap(publisher, resultMap);
                } catch (Throwable e) {
                    BridgeLog.error("mediaDownload::onFailure exception:" + e);
                }
            }

            @Override
            public void onProgress(String fileKey, String savePath, int progress) {
                try {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("status", 1);
                    resultMap.put("url", fileKey);
                    resultMap.put("localPath", savePath);
                    resultMap.put("percent", progress);
                    publishMap(publisher, resultMap);
                } catch (Throwable e) {
                    BridgeLog.error("mediaDownload::onProgress exception:" + e);
                }
            }

            // State changes are deliberately not published; only progress, success and failure
            // reach the receiver.
            @Override
            public void onStateChanged(String fileKey, String savePath, int state) {
                //no use
            }

            @Override
            public void onSuccess(String fileKey, String savePath) {
                try {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("status", 2);
                    resultMap.put("url", fileKey);
                    resultMap.put("localPath", savePath);
                    // Success always reports percent 100, even if the last progress event was
                    // lower.
                    resultMap.put("percent", 100);
                    publishMap(publisher, resultMap);
                } catch (Throwable e) {
                    BridgeLog.error("mediaDownload::onSuccess exception:" + e);
                }
            }
        };
    }

    /**
     * Send failure, status change and success all publish the current message through the
     * single-message payload. The reason codes are not included. onSendInfoChanged and onProgress
     * publish nothing.
     */
    public static IMClient.SendMessageCallback messageStatusListener(ProtoResultPublisher publisher) {
        return new IMClient.SendMessageCallback() {
            @Override
            public void onSendInfoChanged(MessageSendInfo sendInfo, int reason) {
            }

            @Override
            public void onFailure(IMMessage msg, int reason) {
                try {
                    publishMessageChange(publisher, msg);
                } catch (Throwable e) {
                    BridgeLog.error("messagesStatusChange::onFailure exception:" + e);
                }
            }

            // Hands back the original message unchanged through the callback, synchronously, so
            // sending goes on without any change made here.
            @Override
            public void prepareMessage(IMMessage originalMsg, Callback<IMMessage> newMsg) {
                newMsg.onSuccess(originalMsg);
            }

            @Override
            public void onProgress(MessageSendInfo sendInfo, double process, double max) {
            }

            @Override
            public void onStatusChanged(IMMessage msg, int reason) {
                try {
                    publishMessageChange(publisher, msg);
                } catch (Throwable e) {
                    BridgeLog.error("messagesStatusChange::onStatusChanged exception:" + e);
                }
            }

            @Override
            public void onSuccess(IMMessage msg) {
                try {
                    publishMessageChange(publisher, msg);
                } catch (Throwable e) {
                    BridgeLog.error("messagesStatusChange::onSuccess exception:" + e);
                }
            }
        };
    }

    /**
     * Publishes {"additions": [...], "source": n} directly, not through publishMap. An empty
     * additions list is still published.
     */
    public static MsgAdditionService.MsgAdditionListener messageAdditionListener(ProtoResultPublisher publisher) {
        return new MsgAdditionService.MsgAdditionListener() {
            @Override
            public void onAdditionChange(int source, List<MsgAddition> additions) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("additions", ProtoConverter.additionsToJson(additions));
                    data.put("source", source);
                    publisher.publish(data);
                } catch (Throwable e) {
                    BridgeLog.error("msgAddition::onAdditionChange exception:" + e);
                }
            }
        };
    }

    /**
     * Status 2 carries two id arrays, "unreadMsgIds" and "readMsgIds", built from the unRead and
     * oppositeList arguments in that order. Status 1 only signals a configuration change.
     */
    public static OppositeController.OnOppositeChangeListener personOppositeListener(ProtoResultPublisher publisher) {
        return new OppositeController.OnOppositeChangeListener() {
            @Override
            public void onOppositeChanged(List<Long> unRead, List<Long> oppositeList) {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 2);
                    reportParams.put("unreadMsgIds", ProtoConverter.idsToJson(unRead));
                    reportParams.put("readMsgIds", ProtoConverter.idsToJson(oppositeList));
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("personOpposite::onOppositeChanged exception:" + e);
                }
            }

            @Override
            public void onOppositeConfigChanged() {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 1);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("personOpposite::onOppositeConfigChanged exception:" + e);
                }
            }
        };
    }

    public static PubOppositeController.PubOppositeChangeListener pubOppositeListener(ProtoResultPublisher publisher) {
        return new PubOppositeController.PubOppositeChangeListener() {
            @Override
            public void onOppositeChanged(SessionId sessionId, long receiveTime, long receiveOppositeTime) {
                try {
                    JSONObject sessionIdContent = ProtoConverter.sessionIdToJson(sessionId);
                    if (sessionIdContent == null) {
                        return;
                    }
                    sessionIdContent.put("status", 2);
                    sessionIdContent.put("receiveOppositeTime", receiveOppositeTime);
                    publisher.publish(sessionIdContent);
                } catch (Throwable e) {
                    BridgeLog.error("pubOpposite::onOppositeChanged exception:" + e);
                }
            }

            // Same status-1 configuration signal as the other opposite listeners.
            @Override
            public void onOppositeConfigChanged() {
                try {
                    Map<String, Object> reportParams = new HashMap<>();
                    reportParams.put("status", 1);
                    publishMap(publisher, reportParams);
                } catch (Throwable e) {
                    BridgeLog.error("pubOpposite::onOppositeConfigChanged exception:" + e);
                }
            }
        };
    }

    /**
     * The isOffline flag is not reported. Null or empty batches are dropped by
     * publishDataMessages.
     */
    public static IMClient.OnReceiveDataMsgListener dataMessageListener(ProtoResultPublisher publisher) {
        return new IMClient.OnReceiveDataMsgListener() {
            @Override
            public void onReceived(List<DataMessage> messages, boolean isOffline) {
                try {
                    publishDataMessageList(publisher, messages);
                } catch (Throwable e) {
                    BridgeLog.error("receiveDataMessage::onReceived exception:" + e);
                }
            }
        };
    }

    /**
     * The isOffline flag is not reported. Null or empty batches are logged and dropped by
     * publishMessages.
     */
    public static IMClient.ReceiveMessageListener messageListener(ProtoResultPublisher publisher) {
        return new IMClient.ReceiveMessageListener() {
            @Override
            public void onReceived(List<IMMessage> messages, boolean isOffline) {
                try {
                    publishMessageList(publisher, messages);
                } catch (Throwable e) {
                    BridgeLog.error("receiveMessage::onReceived exception:" + e);
                }
            }
        };
    }

    /**
     * Notices use the same "messages" key as chat messages. A null or empty list publishes
     * nothing.
     */
    public static IMClient.ReceiveNoticeListener noticeListener(ProtoResultPublisher publisher) {
        return new IMClient.ReceiveNoticeListener() {
            @Override
            public void onReceived(List<NoticeMessage> msgs) {
                try {
                    if (CollectionUtils.isEmpty(msgs)) {
                        return;
                    }
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("messages", ProtoConverter.noticesToJson(msgs));
                    publisher.publish(jsonObj);
                } catch (Throwable e) {
                    BridgeLog.error("receiveNotice::onReceived exception:" + e);
                }
            }
        };
    }

    /**
     * Changed and deleted sessions go to the same publisher and differ only in the isDeleted flag
     * of the payload.
     */
    public static IMClient.OnSessionChangeListener sessionChangeListener(ProtoResultPublisher publisher) {
        return new IMClient.OnSessionChangeListener() {
            @Override
            public void onSessionChanged(List<SessionEntry> newSessionList) {
                try {
                    publishSessions(publisher, newSessionList, false);
                } catch (Throwable e) {
                    BridgeLog.error("sessionsChange::onSessionChanged exception:" + e);
                }
            }

            @Override
            public void onSessionDeleted(List<SessionEntry> delSessionList) {
                try {
                    publishSessions(publisher, delSessionList, true);
                } catch (Throwable e) {
                    BridgeLog.error("sessionsChange::onSessionDeleted exception:" + e);
                }
            }
        };
    }

    /**
     * Publishes {"sessionExts": [...]} built from the event's extensions. A null event throws
     * inside the try block and is only logged.
     */
    public static OnEventListener<SessionExtEvent> sessionExtensionListener(ProtoResultPublisher publisher) {
        return new OnEventListener<SessionExtEvent>() {
            @Override
            public boolean onEvent(SessionExtEvent event) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("sessionExts", ProtoConverter.sessionExtsToJson(event.getExts()));
                    publisher.publish(result);
                } catch (Throwable e) {
                    BridgeLog.error("sessionsExtension::onSessionsExtensionChange exception:" + e);
                }
                // Always returns false, whether or not publishing succeeded.
                return false;
            }
        };
    }
}
