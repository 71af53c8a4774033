/*
 * Encodes a single entry of msgUuid, toUid and msgId as a binary message with its own URI. It
 * decodes that entry by popping the same three fields in the same order.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class GroupOppositeSyncReadItem extends ProtoBase {
    public String msgUuid;
    public long toUid;
    public long msgId;

    @Override
    public byte[] marshall() {
        // The wire order is msgUuid, then toUid, then msgId, and unmarshall depends on exactly
        // this order.
        setUri(26279986);
        pushString(msgUuid);
        pushInt64(toUid);
        pushInt64(msgId);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncReadItem{" +
                "msgUuid=" + msgUuid +
                ", toUid=" + toUid +
                ", msgId=" + msgId + "}";
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        msgUuid = popString();
        toUid = popInt64(); // uid
        msgId = popInt64();
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
}
