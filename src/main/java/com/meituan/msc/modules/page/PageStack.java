/*
 * Page stack contract that routes navigation through PageRouter and receives navigation callbacks
 * through NavigationListener. It exposes its pages by id, as the current and top page, by count
 * and through the container view.
 */
package com.meituan.msc.modules.page;

import android.view.ViewGroup;

import com.meituan.msc.modules.navigation.NavigationListener;
import com.meituan.msc.modules.page.reload.ReloadRequest;

import java.util.List;

public interface PageStack extends PageRouter, NavigationListener {
    Page getCurrentPage();

    int getCurrentPageId();

    ViewGroup getContainer();

    Page getPage(int i2);

    int getPageCount();

    List<Integer> getPageIds();

    @Deprecated
    PageManager getPageManager();

    void setCurrentIndex(int index);

    Page getTopPage();

    boolean hasPage(int i2);

    boolean isActive();

    void onResume();

    void reloadPage(ReloadRequest reloadRequest, long j2);
}
