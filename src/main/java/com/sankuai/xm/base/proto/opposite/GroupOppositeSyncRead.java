/*
 * Builds and parses a binary message that carries a batch of read-sync entries for a group
 * conversation. The setters fill the public fields, marshall sets the URI and writes the fields in
 * a fixed order, and unmarshall reads them back in that same order. Each element of syncReadItems
 * is an already serialized payload that passes through as raw bytes. deviceId is not declared
 * here, so it is a field inherited from ProtoBase.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;
import java.util.Arrays;

public class GroupOppositeSyncRead extends ProtoBase {
    public String oppositeUuid;
    public long fromUid;
    public long toGuid;
    public long cts;
    public byte deviceType;
    public short channel;
    public byte[][] syncReadItems;

    @Override
    public byte[] marshall() {
        // The URI is set before any field is pushed. Pushes and pops must match in order and
        // width, or every later field is misread.
        setUri(26279985);
        pushString(oppositeUuid);
        pushInt64(fromUid);
        pushInt64(toGuid);
        pushInt64(cts);
        /* CHAR type */pushByte(deviceType);
        /* UINT16       */pushShort(channel);
        // Each inner array is written as opaque bytes and is not re-encoded here, so callers must
        // hand over already serialized items.
        pushBytesArray(syncReadItems);
        /*string*/pushString(deviceId);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncRead{" +
                ", oppositeUuid=" + oppositeUuid +
                ", fromUid=" + fromUid +
                ", toGuid=" + toGuid +
                ", cts=" + cts +
                ", deviceType=" + deviceType +
                ", channel=" + channel +
                ", syncReadItems=" + Arrays.toString(syncReadItems) +
                ", deviceId=" + deviceId + "}";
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
        // deviceId is read last, which matches its place after syncReadItems in marshall.
        deviceId = popString();
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public void setSyncReadItems(byte[][] syncReadItems) {
        this.syncReadItems = syncReadItems;
    }

    public void setOppositeUuid(String oppositeUuid) {
        this.oppositeUuid = oppositeUuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }
}
