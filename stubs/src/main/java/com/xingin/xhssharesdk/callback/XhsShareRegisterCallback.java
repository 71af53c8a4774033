// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk): result of registering the app key.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception e);
}
