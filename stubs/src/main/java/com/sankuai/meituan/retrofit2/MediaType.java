// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import java.nio.charset.Charset;

/**
 * A media type such as "application/json; charset=UTF-8".
 */
public final class MediaType {
    private final okhttp3.MediaType mediaType;

    private MediaType(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Parses the text; null for null or text that is no media type.
     */
    public static MediaType parse(String text) {
        if (text == null) {
            return null;
        }
        okhttp3.MediaType type = okhttp3.MediaType.parse(text);
        return type == null ? null : new MediaType(type);
    }

    /**
     * The charset parameter, or null.
     */
    public Charset charset() {
        return mediaType.charset();
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
