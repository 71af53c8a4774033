// Stand-in for the maker's common utils (com.sankuai.common.utils): MD5 hex of bytes.
package com.sankuai.common.utils;

import java.security.MessageDigest;

public class MD5 {

    public static String getMessageDigest(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return DigestUtil.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }
}
