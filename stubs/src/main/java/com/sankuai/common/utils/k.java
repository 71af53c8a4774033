// Stand-in for the maker's common utils (com.sankuai.common.utils): the obfuscated name of MD5 that the TTS cache calls.
package com.sankuai.common.utils;

public final class k extends MD5 {

    public static String a(byte[] data) {
        return getMessageDigest(data);
    }
}
