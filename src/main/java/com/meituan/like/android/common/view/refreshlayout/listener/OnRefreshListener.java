/*
 * Called when a refresh starts; the header stays shown until finishRefresh is called on the given
 * layout.
 */
package com.meituan.like.android.common.view.refreshlayout.listener;

import androidx.annotation.NonNull;

import com.meituan.like.android.common.view.refreshlayout.api.RefreshLayout;

/**
 * 下拉刷新触发
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
