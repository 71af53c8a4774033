/*
 * Lets listeners end a refresh or a load and ask whether a refresh is running.
 */
package com.meituan.like.android.common.view.refreshlayout.api;

/**
 * 下拉刷新、上拉加载布局的对外接口
 */
public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    boolean isRefreshing();
}
