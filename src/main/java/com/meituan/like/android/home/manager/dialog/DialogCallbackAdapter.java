/*
 * Base DialogCallback that adds an optional onRejected hook, which does nothing unless overridden.
 */
package com.meituan.like.android.home.manager.dialog;

/**
 * 弹窗请求显示回调
 */
public abstract class DialogCallbackAdapter implements DialogCallback {

    public void onRejected(float currentDialogPriority) {

    }
}
