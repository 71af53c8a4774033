/*
 * Listener for chat state changes: loading turned on or off, a retry request, and edit mode
 * entered or left.
 */
package com.meituan.like.android.home.chat.interfaces;

/**
 * 聊天状态回调接口
 */
public interface ChatStateListener {
    void onLoadingChanged(boolean loading);

    void onRetry();
    void onEditModeChanged(boolean isEditMode);
}
