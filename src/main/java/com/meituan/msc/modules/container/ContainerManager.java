/*
 * Registry of container pages that also acts as a ModuleComponent. BaseContainerPage calls
 * addContainer on start, resumeContainer and pauseContainer on resume and pause, and
 * setContainerVisible to report visibility. Most lookups are annotated nullable, so callers must
 * handle a missing container, page or activity.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.meituan.msc.modules.manager.ModuleComponent;
import com.meituan.msc.modules.page.Page;
import com.meituan.msc.modules.page.PageStack;

import java.util.List;

import javax.annotation.Nullable;

public interface ContainerManager extends ModuleComponent {


    /**
     * 是否展示过页面
     */
    boolean hasLaunchedPage();


    /**
     * 获取页面数量
     */
    int getPageCount();


    boolean isAvailable();


    @Nullable
    PageStack getPageStackAt(int index);


    @Nullable
    ContainerPage getContainerAt(int index);


    boolean containsContainer(int index);


    @Nullable
    Page findPageStack(int index);


    @Nullable
    Activity getActivity();


    @Nullable
    Page getTopPage();


    @Nullable
    Page getPageAt(int index);


    @Nullable
    ContainerPage getTopContainer();


    /**
     * Reached from BaseContainerPage.setContainerVisible, a path that leaves the container's own
     * visible field untouched.
     */
    void setContainerVisible(BaseContainerPage container, boolean visible);


    void removeContainer(BaseContainerPage container);


    @NonNull
    List<ContainerPage> getContainers();


    /**
     * Called from every BaseContainerPage.onStart, and Android can deliver onStart more than once
     * per container.
     */
    void addContainer(BaseContainerPage container);


    @Nullable
    PageStack getTopPageStack();


    @Nullable
    ContainerPage getContainerById(int containerId);


    void pauseContainer(BaseContainerPage pageData);


    void resumeContainer(BaseContainerPage pageData);
}
