package com.sankuai.xm.base.proto.protobase;

import java.nio.charset.StandardCharsets;

/**
 * Checks of values before they are written into packets.
 */
public class ProtoUtils {
    /**
     * True when the string cannot be written as a packet string (longer than 65535 UTF-8 bytes).
     */
    public static boolean isInvalidString(String s) {
        return s != null && s.getBytes(StandardCharsets.UTF_8).length > 0xffff;
    }
}
