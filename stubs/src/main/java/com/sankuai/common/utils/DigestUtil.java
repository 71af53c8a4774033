// Stand-in for the maker's common utils (com.sankuai.common.utils): hex digests.
package com.sankuai.common.utils;

import java.security.MessageDigest;

public final class DigestUtil {

    private DigestUtil() {
    }

    /** SHA-256 of the data as lower-case hex; null when the digest is not available. */
    public static String hexDigest(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
