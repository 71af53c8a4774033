/*
 * Called when a load starts; the layout stays in its loading state until finishLoadMore is called
 * on the given layout.
 */
package com.meituan.like.android.common.view.refreshlayout.listener;

import androidx.annotation.NonNull;

import com.meituan.like.android.common.view.refreshlayout.api.RefreshLayout;

/**
 * 上拉加载更多触发
 */
public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
