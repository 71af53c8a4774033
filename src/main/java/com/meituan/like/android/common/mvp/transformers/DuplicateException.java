/*
 * Checked exception carrying the key of a rejected repeat request along with the message shown to
 * the user.
 */
package com.meituan.like.android.common.mvp.transformers;

public class DuplicateException extends Exception {
    private String requestKey;

    public DuplicateException(String requestKey, String detailMessage) {
        super(detailMessage);
        this.requestKey = requestKey;
    }

    public String getRequestKey(){
        return requestKey;
    }


}
