/*
 * Base for message handlers. prepare normalises an outgoing message and returns 0, or an error
 * code at the first failed check. fillDefaults fills unset routing fields and clears sender-public
 * fields, and checkCompatible decides whether the compatible text is kept.
 */
package com.sankuai.xm.im.message.handler;

import android.text.TextUtils;

import com.sankuai.xm.base.proto.protobase.ProtoUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.ImLog;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.Arrays;
import java.util.UUID;

public abstract class AbstractMsgHandler implements MessageHandler {
    /**
     * Must stay sorted ascending because checkCompatible searches it with Arrays.binarySearch.
     */
    public static final int[] supportedMsgTypes = {1, 2, 3, 4};
    public MessageManager messageManager;

    public AbstractMsgHandler(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * Unset values (empty or 0) are filled, while SID and the fromPub fields are cleared. Order
     * matters: peerAppId is filled before toAppId copies it. Example: a non-public message with
     * all app ids 0 and client app id 7 ends with peer 7 and to 7; for a public service, both stay
     * 0.
     */
    public static void fillDefaults(IMMessage msg) {
        if (TextUtils.isEmpty(msg.getMsgUuid())) {
            msg.setMsgUuid(UUID.randomUUID().toString());
        }

        if (msg.getFromAppId() == 0) {
            msg.setFromAppId(IMClient.getInstance().getAppId());
        }

        if (msg.getPeerAppId() == 0 && !MessageUtils.isPubService(msg.getCategory())) {
            msg.setPeerAppId(IMClient.getInstance().getAppId());
        }

        if (MessageUtils.isPubService(msg.getCategory()) && msg.getPubCategory() == 0) {
            msg.setPubCategory(msg.getPeerUid() == 0L ? 4 : 5);
        }

        if (msg.getToAppId() == 0) {
            msg.setToAppId(msg.getPeerAppId());
        }

        // SID is kept only when the category is 9 or above.
        if (!TextUtils.isEmpty(msg.getSID()) && msg.getCategory() < 9) {
            msg.setSID("");
        }

        if (msg.getChatId() == 0L) {
            msg.setChatId(msg.getToUid());
        }

        if (msg.getFromPubId() > 0L) {
            msg.setFromPubId(0L);
            msg.setFromPubName("");
            msg.setMsgSource((byte)0);
        }
    }

    /**
     * Example: with no logged-in uid this returns 10007 after fillDefaults has already run.
     * Invalid name, extension or group strings give 10024, and an invalid session gives 10011. An
     * incompatible compatible text is cleared rather than rejected. Timestamps and status are set
     * only once every check has passed.
     */
    @Override
    public int prepare(IMMessage msg) {
        fillDefaults(msg);
        msg.setMsgId(0L);
        msg.setDirection(1);

        if (IMClient.getInstance().getUid() == 0L) {
            return 10007;
        }
        msg.setFromUid(IMClient.getInstance().getUid());

        if (!checkCompatible(msg)) {
            ImLog.warn("AbstractMsgHandler::prepare, checkMsgUnKnownValid false, msg = " + msg.getCompatibleContent());
            msg.setCompatible("");
        }

        if (ProtoUtils.isInvalidString(msg.getFromName())) {
            return 10024;
        }

        if (ProtoUtils.isInvalidString(msg.getExtension())) {
            return 10024;
        }

        if (ProtoUtils.isInvalidString(msg.getGroupName())) {
            return 10024;
        }

        SessionId sessionId = SessionId.obtain(msg);
        if (!sessionId.isValid()) {
            ImLog.warn("AbstractMsgHandler::prepare, belong session invalid, msg = " + msg.keyParamToString());
            return 10011;
        }

        if (TextUtils.isEmpty(msg.getFromName())) {
            msg.setFromName(IMClient.getInstance().getNickName());
        }
        msg.setCts(IMClient.getInstance().getServerTime());
        msg.setSts(msg.getCts());
        msg.setMsgStatus(3);
        msg.setFileStatus(3);
        msg.setDirection(1);

        return 0;
    }

    /**
     * Example: msgType 2 with any compatible text returns false and the caller clears it; msgType
     * 7 with 80 characters passes. Empty compatible text always passes.
     */
    public final boolean checkCompatible(IMMessage msg) {
        if (!TextUtils.isEmpty(msg.getCompatible())) {
            return Arrays.binarySearch(supportedMsgTypes, msg.getMsgType()) < 0
                    && msg.getCompatibleContent().length() <= 100;
        }
        return true;
    }
}
