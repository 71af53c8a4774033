/*
 * Implements the page stack by forwarding every call to a single PageManager built in the
 * constructor from the container page and engine. Routing calls pass their arguments through
 * unchanged, and any ApiException2 from the manager reaches the caller. Only getCurrentPageId has
 * logic of its own: it reads the top page rather than the current page and falls back to 0. The
 * manager is also returned by getPageManager and held in a public field, so callers can reach it
 * directly, and every path acts on the same manager instance.
 */
package com.meituan.msc.modules.page;

import android.view.ViewGroup;

import com.meituan.msc.modules.api.ApiException2;
import com.meituan.msc.modules.container.ContainerPage;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.page.reload.ReloadRequest;

import java.util.List;

public class PageStackImpl implements PageStack {

    /**
     * Engine handed to the constructor; the manager receives the same reference.
     */
    public Engine engine;
    public PageManager pageManager;

    /**
     * The stack owns no pages itself; all page state lives in the PageManager created here.
     */
    public PageStackImpl(ContainerPage containerPage, Engine engine) {
        this.engine = engine;
        this.pageManager = new PageManager(containerPage, engine);
    }

    @Override // com.meituan.msc.modules.page.PageRouter
    public void reLaunch(String url, long j) throws ApiException2 {
        this.pageManager.reLaunch(url, j);
    }

    /**
     * Arguments, including the boxed Integer, are forwarded without checks, so any validation lies
     * with the manager.
     */
    @Override // com.meituan.msc.modules.page.PageRouter
    public void navigateTo(String url, Integer num, long j) throws ApiException2 {
        this.pageManager.navigateTo(url, num, j);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public Page getPage(int i) {
        return this.pageManager.getPage(i);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public void reloadPage(ReloadRequest reloadRequest, long j) {
        this.pageManager.reloadPage(reloadRequest, j);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public int getPageCount() {
        return this.pageManager.getPageCount();
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public void setCurrentIndex(int index) {
        this.pageManager.setCurrentIndex(index);
    }

    /**
     * Completion callbacks go to the same manager that handled the routing request.
     */
    @Override // com.meituan.msc.modules.navigation.NavigationListener
    public void onNavigationDone() {
        this.pageManager.onNavigationDone();
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public Page getCurrentPage() {
        return this.pageManager.getCurrentPage();
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public Page getTopPage() {
        return this.pageManager.getTopPage();
    }

    /**
     * Returns the very instance this stack forwards to, so changes made through it show up in this
     * stack.
     */
    @Override // com.meituan.msc.modules.page.PageStack
    public PageManager getPageManager() {
        return this.pageManager;
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public ViewGroup getContainer() {
        return this.pageManager.getContainer();
    }

    @Override // com.meituan.msc.modules.navigation.NavigationListener
    public void onNavigationEvent(String str, String str2) {
        this.pageManager.onNavigationEvent(str, str2);
    }

    @Override // com.meituan.msc.modules.page.PageRouter
    public void navigateBackBy(int delta, boolean z, long j) throws ApiException2 {
        this.pageManager.navigateBackBy(delta, z, j);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public void onResume() {
        this.pageManager.onResume();
    }

    @Override // com.meituan.msc.modules.page.PageRouter
    public void switchTab(String url, long j) throws ApiException2 {
        this.pageManager.switchTab(url, j);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public boolean isActive() {
        return this.pageManager.isActive();
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public List<Integer> getPageIds() {
        return this.pageManager.getPageIds();
    }

    @Override // com.meituan.msc.modules.page.PageRouter
    public void redirectTo(String url, long j) throws ApiException2 {
        this.pageManager.redirectTo(url, j);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public boolean hasPage(int i) {
        return this.pageManager.hasPage(i);
    }

    @Override // com.meituan.msc.modules.page.PageStack
    public int getCurrentPageId() {
        // The top page is fetched twice, once for the null check and once for the id. When
        // getTopPage returns null, the method returns 0 instead of throwing.
        if (getTopPage() != null) {
            return getTopPage().getId();
        }
        return 0;
    }
}
