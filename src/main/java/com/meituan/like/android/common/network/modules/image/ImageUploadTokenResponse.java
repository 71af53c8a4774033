/*
 * Read-only pair of an upload token and its expiry time stored as a long.
 */
package com.meituan.like.android.common.network.modules.image;

public class ImageUploadTokenResponse {
    private long expireTime;
    private String token;

    public long getExpireTime() {
        return expireTime;
    }

    public String getToken() {
        return token;
    }
}
