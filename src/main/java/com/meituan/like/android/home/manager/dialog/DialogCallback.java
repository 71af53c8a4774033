package com.meituan.like.android.home.manager.dialog;

/**
 * 弹窗显示回调
 */
public interface DialogCallback {
    /**
     * 允许显示弹窗时回调
     */
    void success();
}
