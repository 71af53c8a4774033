package com.meituan.android.common.locate.lifecycle;

/**
 * 当前LoadingState的状态
 */
public enum LoadingState {
    //启动加载
    ON_START_LOADING,
    //结束加载
    ON_STOP_LOADING
}
