/*
 * Contract for a presenter bound to one view of type V. It is created with an activity intent or a
 * fragment bundle, attaches and detaches its view, is told when the page shows or hides, and is
 * destroyed at the end.
 */
package com.meituan.like.android.common.mvp;

import android.content.Intent;
import android.os.Bundle;

public interface IMvpPresenter<V extends IMvpView> {

    /**
     * 创建Presenter
     */
    void create(Intent activityIntent, Bundle fragmentBundle);

    /**
     * 绑定View
     */
    void attachView(V view);

    /**
     * 断开View
     */
    void detachView();

    /**
     * 页面展示，用于事件监听
     */
    void showView();

    /**
     * 页面隐藏，用于事件监听
     */
    void hideView();

    /**
     * 销毁Presenter
     */
    void destroy();

    /**
     * 获取绑定的View视图
     */
    V getView();

}
