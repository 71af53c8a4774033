/*
 * Single-method callback receiving the result of a pre-download step.
 */
package com.sankuai.meituan.predownload.impl;

/**
 * 预下载流程中的结果回调
 */
public interface PreDownloadCallback<T> {

    void onSuccess(T result);
}
