/*
 * Has the same fields and wire order as GroupOppositeSyncRead up to syncReadItems, but uses a
 * different URI and has no trailing deviceId, so the two layouts are not interchangeable. Only
 * getters are provided, so instances are filled by unmarshall or by assigning the public fields
 * directly. The item payloads stay as raw byte arrays for the caller to decode.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;
import java.util.Arrays;

public class GroupOppositeSyncReadReceive extends ProtoBase {
    public String oppositeUuid;
    public long fromUid;
    public long toGuid;
    public long cts;
    public byte deviceType;
    public short channel;
    public byte[][] syncReadItems;

    @Override
    public byte[] marshall() {
        setUri(26279988);
        pushString(oppositeUuid);
        pushInt64(fromUid);
        pushInt64(toGuid);
        pushInt64(cts);
        /* CHAR type */pushByte(deviceType);
        /* UINT16       */pushShort(channel);
        // syncReadItems is the final field, and nothing follows it on the wire.
        pushBytesArray(syncReadItems);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncReadReceive{" +
                ", oppositeUuid=" + oppositeUuid +
                ", fromUid=" + fromUid +
                ", toGuid=" + toGuid +
                ", cts=" + cts +
                ", deviceType=" + deviceType +
                ", channel=" + channel +
                ", syncReadItems=" + Arrays.toString(syncReadItems) + "}";
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        oppositeUuid = popString();
        fromUid = popInt64(); // uid
        toGuid = popInt64();
        cts = popInt64();
        deviceType = popByte();
        channel = popShort();
        syncReadItems = popBytesArray();
    }

    public long getFromUid() {
        return fromUid;
    }

    /**
     * Returns the stored array itself, so any change the caller makes to it shows up in this
     * object.
     */
    public byte[][] getSyncReadItems() {
        return syncReadItems;
    }

    public String getOppositeUuid() {
        return oppositeUuid;
    }
}
