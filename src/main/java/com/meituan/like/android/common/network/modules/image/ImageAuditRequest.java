/*
 * Wraps one image URL in a private field with no getter or setter.
 */
package com.meituan.like.android.common.network.modules.image;

public class ImageAuditRequest {

    private String url;

    public ImageAuditRequest(String url) {
        this.url = url;
    }
}
