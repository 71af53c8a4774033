/*
 * Interface a container presents to the rest of the module: identity, host access, state queries,
 * and operations that load pages or URLs, dispatch events and forward results. BaseContainerPage
 * implements the identity, host, isFragment, isPaused, isFinishing and lifecycle-state parts.
 * Loading, readiness and event dispatch are left to subclasses.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.meituan.msc.common.framework.interfaces.PageEventListener;
import com.meituan.msc.modules.api.input.InputSelectionListener;
import com.meituan.msc.modules.page.PageManager;
import com.meituan.msc.modules.page.PageStack;
import com.meituan.msi.bean.StatusDetail;

public interface ContainerPage {


    /**
     * In BaseContainerPage this value is only meaningful after onCreate has generated or restored
     * it.
     */
    int getContainerId();

    @Deprecated
    PageManager getPageManager();

    /**
     * 获取ContainerPage的Activity
     */
    Activity getActivity();

    /**
     * 获取ContainerPage的Intent
     */
    Intent getIntent();

    /**
     * 是否不在{@link android.app.Activity}宿主中
     *
     * @return true宿主不是{@link android.app.Activity}，否则是
     */
    boolean isFragment();

    /**
     * 是否失去焦点
     */
    boolean isPaused();

    /**
     * 返回容器的生命周期状态
     */
    Lifecycle.State getLifecycleState();


    PageStack getCurrentPage();


    boolean isReady();


    void dispatchEvent(long srcEulerId, int originHashCode);


    void loadPage(String path);


    void onActivityResult(int requestCode, Intent data);


    void handleInput(InputSelectionListener listener);


    PageEventListener getPageEventListener();


    void finish();

    boolean isFinishing();


    ContainerHost getHost();


    void dispatchInputEvent(InputSelectionListener input);

    void startPageForResult(Intent intent, int requestCode, StatusDetail statusDetail);

    void loadUrl(String url);

    void reload();
}
