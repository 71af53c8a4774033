/*
 * Encodes and decodes a group read-sync response that holds the opposite UUID, a timestamp, a
 * device type, the sender uid and raw item payloads under its own URI. Its wire order differs from
 * GroupOppositeSyncRead: cts and deviceType come before fromUid, and it has no toGuid or channel.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;
import java.util.Arrays;

public class GroupOppositeSyncReadRes extends ProtoBase {
    public String oppositeUuid;
    public long cts;
    public byte deviceType;
    public long fromUid;
    public byte[][] syncReadItems;

    @Override
    public byte[] marshall() {
        setUri(26279987);
        pushString(oppositeUuid);
        pushInt64(cts);
        /* CHAR type */pushByte(deviceType);
        // fromUid goes on the wire after deviceType, which is not the order the fields are
        // declared in. Keep marshall and unmarshall in step by position.
        pushInt64(fromUid);
        pushBytesArray(syncReadItems);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncReadRes{" +
                ", oppositeUuid=" + oppositeUuid +
                ", fromUid=" + fromUid +
                ", cts=" + cts +
                ", deviceType=" + deviceType +
                ", syncReadItems=" + Arrays.toString(syncReadItems) + "}";
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        oppositeUuid = popString();
        cts = popInt64();
        deviceType = popByte();
        fromUid = popInt64(); // uid
        syncReadItems = popBytesArray();
    }

    public String getOppositeUuid() {
        return oppositeUuid;
    }
}
