/*
 * Builds and reads one packet of the IM wire protocol. Writers append fields to an in-memory
 * stream through the write* methods or their push* aliases, and marshall() prefixes the total
 * length and the uri, then empties the stream for the next packet. Reading mirrors this:
 * unmarshall() wraps the received bytes, steps past the length and takes the uri. The read* and
 * pop* calls must then follow the order in which the fields were written, since nothing marks
 * where one field ends.
 */
package com.sankuai.xm.base.proto.protobase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A packet of the IM wire protocol: a length, the packet's uri (its type), then the fields in the
 * order the packet writes them. Numbers are big-endian; strings are UTF-8 with a 2-byte length; byte
 * arrays and arrays have a 4-byte length.
 */
public abstract class ProtoBase {
    /** The device the packet comes from; written after a packet's own fields. */
    public String deviceId = "";
    private int mUri;
    /**
     * Holds the fields written since the last marshall; mOut writes big-endian values into it.
     */
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
    private final DataOutputStream mOut = new DataOutputStream(mBytes);
    /**
     * The read position within the packet given to unmarshall; it is null until unmarshall is
     * called.
     */
    private ByteBuffer mIn;

    public int getUri() {
        return mUri;
    }

    public void setUri(int uri) {
        mUri = uri;
    }

    public void writeType(int uri) {
        mUri = uri;
    }

    public byte[] marshall() {
        byte[] body = mBytes.toByteArray();
        // The length counts its own 4 bytes and the 4 bytes of the uri. Example: a packet with one
        // int field has a 4-byte body, so 12 bytes go out and the first int is 12.
        ByteBuffer buf = ByteBuffer.allocate(8 + body.length);
        buf.putInt(8 + body.length);
        buf.putInt(mUri);
        buf.put(body);
        mBytes.reset();
        return buf.array();
    }

    public void unmarshall(byte[] data) {
        mIn = ByteBuffer.wrap(data);
        mIn.getInt();
        mUri = mIn.getInt();
    }

    private DataOutputStream out() {
        return mOut;
    }

    public void writeByte(byte v) {
        // A ByteArrayOutputStream never throws IOException, so these catches only satisfy
        // DataOutputStream's signature.
        try {
            out().writeByte(v);
        } catch (IOException ignored) {
        }
    }

    public void writeShort(short v) {
        try {
            out().writeShort(v);
        } catch (IOException ignored) {
        }
    }

    public void writeInt(int v) {
        try {
            out().writeInt(v);
        } catch (IOException ignored) {
        }
    }

    public void writeLong(long v) {
        try {
            out().writeLong(v);
        } catch (IOException ignored) {
        }
    }

    public void writeBytes(byte[] v) {
        // A null array is written as an empty one, so it reads back as length 0, not null.
        byte[] b = v == null ? new byte[0] : v;
        writeInt(b.length);
        try {
            out().write(b);
        } catch (IOException ignored) {
        }
    }

    public void writeString(String v) {
        byte[] b = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
        // The cast keeps the low 16 bits and readString reads them back unsigned, so strings of up
        // to 65535 bytes round-trip; ProtoUtils.isInvalidString flags longer ones.
        writeShort((short) b.length);
        try {
            out().write(b);
        } catch (IOException ignored) {
        }
    }

    public void writeLongArray(long[] v) {
        long[] a = v == null ? new long[0] : v;
        writeInt(a.length);
        for (long l : a) {
            writeLong(l);
        }
    }

    public byte readByte() {
        return mIn.get();
    }

    public short readShort() {
        return mIn.getShort();
    }

    public int readInt() {
        return mIn.getInt();
    }

    public long readLong() {
        return mIn.getLong();
    }

    public byte[] readBytes() {
        byte[] b = new byte[mIn.getInt()];
        mIn.get(b);
        return b;
    }

    public String readString() {
        // Masks the short into 0..65535, matching the unsigned length that writeString stores.
        byte[] b = new byte[mIn.getShort() & 0xffff];
        mIn.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public long[] readLongArray() {
        long[] a = new long[mIn.getInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = mIn.getLong();
        }
        return a;
    }

    public void pushByte(byte v) {
        writeByte(v);
    }

    public void pushShort(short v) {
        writeShort(v);
    }

    public void pushInt(int v) {
        writeInt(v);
    }

    public void pushString(String v) {
        writeString(v);
    }

    /**
     * Writes a count, then each inner array with its own 4-byte length; popBytesArray reads back
     * the same shape.
     */
    public void pushBytesArray(byte[][] v) {
        byte[][] a = v == null ? new byte[0][] : v;
        writeInt(a.length);
        for (byte[] b : a) {
            writeBytes(b);
        }
    }

    public void pushInt64(long v) {
        writeLong(v);
    }

    public void pushInt64Array(long[] v) {
        writeLongArray(v);
    }

    public long popInt64() {
        return readLong();
    }

    public long[] popInt64Array() {
        return readLongArray();
    }

    public byte popByte() {
        return readByte();
    }

    public short popShort() {
        return readShort();
    }

    public int popInt() {
        return readInt();
    }

    public String popString() {
        return readString();
    }

    public byte[][] popBytesArray() {
        byte[][] a = new byte[readInt()][];
        for (int i = 0; i < a.length; i++) {
            a[i] = readBytes();
        }
        return a;
    }
}
