/*
 * Keeps one container's pages in a list whose last entry is the top page. All pages are full-size
 * children of one FrameLayout, made on first use from the container's activity. createPage builds
 * a page and its WebView renderer, attaches it, starts loading its URL and sends the page start.
 * The route methods decide which old pages go, then call pushPage, which hides the previous top,
 * shows the new page and reports the route to the container's page event listener. Page ids come
 * from a static counter shared by every PageManager.
 */
package com.meituan.msc.modules.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.msc.common.framework.interfaces.PageEventListener;
import com.meituan.msc.common.utils.UrlUtils;
import com.meituan.msc.modules.api.ApiException2;
import com.meituan.msc.modules.container.ContainerPage;
import com.meituan.msc.modules.container.PageContainer;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.page.reload.ReloadRequest;
import com.meituan.msc.modules.page.render.webview.WebViewMethods;
import com.meituan.msc.modules.page.render.webview.WebViewRenderer;
import com.meituan.msc.modules.page.transition.PageTransition;
import com.meituan.msc.modules.page.view.PageViewWrapper;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The page stack of one container: opens pages for navigateTo, redirectTo, reLaunch and
 * switchTab, and closes them for navigateBack. Only the top page is shown. Each page is drawn by
 * a WebView renderer that loads the page's URL.
 */
public class PageManager implements PageContainer {
    public static final String OPEN_TYPE_APP_LAUNCH = "appLaunch";
    public static final String OPEN_TYPE_NAVIGATE_TO = "navigateTo";
    public static final String OPEN_TYPE_REDIRECT_TO = "redirectTo";
    public static final String OPEN_TYPE_RELAUNCH = "reLaunch";
    public static final String OPEN_TYPE_SWITCH_TAB = "switchTab";
    public static final String OPEN_TYPE_NAVIGATE_BACK = "navigateBack";

    /**
     * Where the pages of an app are loaded from: assets/msc/APP_ID/PAGE_PATH.html.
     */
    public static final String PAGE_URL_BASE = "file:///android_asset/msc/";

    /**
     * Shared by all containers and starting at 1, so no page gets id 0 and ids are not repeated
     * across containers.
     */
    public static final AtomicInteger nextPageId = new AtomicInteger(1);

    public final ContainerPage containerPage;
    public final Engine engine;
    public final List<PageViewWrapper> pages = new ArrayList<>();
    public FrameLayout container;
    /**
     * -1 means no page yet; getCurrentPage falls back to the top page whenever this is out of
     * range.
     */
    public int currentIndex = -1;

    public PageManager(ContainerPage containerPage, Engine engine) {
        this.containerPage = containerPage;
        this.engine = engine;
    }

    /**
     * The query, taken from the first '?' of the formatted path, is moved after the .html suffix.
     * For example, with pure path "pages/index" and query "?x=1", app "app1" gives
     * ".../msc/app1/pages/index.html?x=1".
     */
    public static String buildPageUrl(String appId, String pagePath) {
        String path = UrlUtils.formatPath(pagePath);
        String pure = UrlUtils.getPurePath(path);
        int queryIndex = path.indexOf('?');
        String query = queryIndex >= 0 ? path.substring(queryIndex) : "";
        return PAGE_URL_BASE + appId + "/" + pure + ".html" + query;
    }

    @Override
    public ViewGroup getContainerView() {
        return getContainer();
    }

    public ViewGroup getContainer() {
        if (container == null) {
            // Needs the container page's activity when first called; later calls reuse the same
            // layout.
            container = new FrameLayout(containerPage.getActivity());
        }
        return container;
    }

    public PageViewWrapper createPage(String url, String openType) throws ApiException2 {
        // A null or empty URL is refused before any renderer or view is made.
        if (TextUtils.isEmpty(url)) {
            throw new ApiException2("url is empty");
        }
        Activity activity = containerPage.getActivity();
        final String path = UrlUtils.formatPath(url);
        WebViewRenderer renderer = new WebViewRenderer();
        renderer.init(activity, engine);
        final PageViewWrapper page = new PageViewWrapper(activity, nextPageId.getAndIncrement(), path, renderer);
        page.setTransition(new PageTransition(openType));
        // The listener is set before loadPage starts the load, so the first render always finds
        // it.
        renderer.setFirstRenderListener(new WebViewRenderer.FirstRenderListener() {
            @Override
            public void onFirstRender(WebViewRenderer r, String finishedUrl) {
                // The page is marked loaded even when there is no event listener to tell.
                page.markLoaded();
                PageEventListener listener = containerPage.getPageEventListener();
                if (listener != null) {
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("pageId", page.getPageId());
                    info.put("url", finishedUrl);
                    listener.onPageFirstRender(page.getPagePath(), info);
                }
            }
        });
        // The page joins the container here, before any route method pushes it onto the list, so
        // callers must push or destroy what they create.
        getContainer().addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        renderer.loadPage(page, buildPageUrl(engine.getAppId(), path));
        // The page id is sent as a string.
        WebViewMethods.sendPageStart(renderer, path, String.valueOf(page.getPageId()));
        MSCLogger.i("PageManager", openType, path, "page", page.getPageId());
        return page;
    }

    public void pushPage(PageViewWrapper page, String openType) {
        PageViewWrapper top = getTopPage();
        if (top != null) {
            top.onHide();
        }
        pages.add(page);
        // index records the page's list position at push time. For example, pushing onto two pages
        // gives index 2.
        page.index = pages.size() - 1;
        currentIndex = page.index;
        page.onShow();
        notifyRoute(page, openType);
    }

    public void notifyRoute(PageViewWrapper page, String openType) {
        PageEventListener listener = containerPage.getPageEventListener();
        if (listener != null) {
            listener.onAppRoute(this, page.getPageId(), routeAction(openType), page.getPagePath());
        }
    }

    public static int routeAction(String openType) {
        // appLaunch and any unlisted type map to 0; the five route types map to 1 through 5.
        switch (openType) {
            case OPEN_TYPE_NAVIGATE_TO:
                return 1;
            case OPEN_TYPE_REDIRECT_TO:
                return 2;
            case OPEN_TYPE_NAVIGATE_BACK:
                return 3;
            case OPEN_TYPE_SWITCH_TAB:
                return 4;
            case OPEN_TYPE_RELAUNCH:
                return 5;
            default:
                return 0;
        }
    }

    public void destroyPage(PageViewWrapper page) {
        // The page is destroyed before its view leaves the container.
        page.onDestroy();
        getContainer().removeView(page);
    }

    public void reLaunch(String url, long routeTime) throws ApiException2 {
        relaunchAs(url, OPEN_TYPE_RELAUNCH);
    }

    private void relaunchAs(String url, String type) throws ApiException2 {
        // With no pages yet, the open is reported as appLaunch (route action 0) rather than as the
        // requested type.
        String openType = pages.isEmpty() ? OPEN_TYPE_APP_LAUNCH : type;
        // The new page is made before the old ones go, so a failing createPage (for example an
        // empty URL) leaves the stack as it was.
        PageViewWrapper page = createPage(url, openType);
        for (PageViewWrapper old : new ArrayList<>(pages)) {
            destroyPage(old);
        }
        // destroyPage does not touch the list, so it is emptied here; pushPage then finds no top
        // to hide.
        pages.clear();
        pushPage(page, openType);
    }

    public void navigateTo(String url, Integer openSeq, long routeTime) throws ApiException2 {
        pushPage(createPage(url, OPEN_TYPE_NAVIGATE_TO), OPEN_TYPE_NAVIGATE_TO);
    }

    public void redirectTo(String url, long routeTime) throws ApiException2 {
        // Made first for the same reason. The old top is then removed and destroyed, so pushPage
        // does not hide it and the new page takes its index: for example, [A, B] redirected to C
        // gives [A, C] with C at index 1.
        PageViewWrapper page = createPage(url, OPEN_TYPE_REDIRECT_TO);
        PageViewWrapper top = getTopPage();
        if (top != null) {
            pages.remove(top);
            destroyPage(top);
        }
        pushPage(page, OPEN_TYPE_REDIRECT_TO);
    }

    public void switchTab(String url, long routeTime) throws ApiException2 {
        relaunchAs(url, OPEN_TYPE_SWITCH_TAB);
    }

    /**
     * Closes delta pages from the top; the first page is never closed here.
     */
    public void navigateBackBy(int delta, boolean fromUser, long routeTime) throws ApiException2 {
        // At least two pages are needed, because the first page is never closed here.
        if (pages.size() <= 1) {
            throw new ApiException2("cannot navigate back at first page");
        }
        // delta is clamped to 1 through size-1. For example, with four pages, a delta of 10 closes
        // 3, and a delta of 0 or less closes 1.
        int count = Math.max(1, Math.min(delta, pages.size() - 1));
        for (int i = 0; i < count; i++) {
            PageViewWrapper top = pages.remove(pages.size() - 1);
            destroyPage(top);
        }
        PageViewWrapper top = getTopPage();
        // The uncovered page's stored index becomes current, and it is reported as a navigateBack
        // route.
        currentIndex = top.index;
        top.onShow();
        notifyRoute(top, OPEN_TYPE_NAVIGATE_BACK);
    }

    public PageViewWrapper getPage(int pageId) {
        for (PageViewWrapper page : pages) {
            if (page.getPageId() == pageId) {
                return page;
            }
        }
        return null;
    }

    public boolean hasPage(int pageId) {
        return getPage(pageId) != null;
    }

    public void reloadPage(ReloadRequest reloadRequest, long routeTime) {
        // A null request or an id not on the stack is ignored.
        PageViewWrapper page = reloadRequest == null ? null : getPage(reloadRequest.pageId);
        if (page != null) {
            page.refresh();
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void onNavigationDone() {
        MSCLogger.d("PageManager", "navigation done");
    }

    public void onNavigationEvent(String event, String params) {
        MSCLogger.d("PageManager", "navigation event", event, params);
    }

    public PageViewWrapper getCurrentPage() {
        // Falls back to the top page when currentIndex is -1 or beyond the list, for example after
        // pages were closed.
        return currentIndex >= 0 && currentIndex < pages.size() ? pages.get(currentIndex) : getTopPage();
    }

    public PageViewWrapper getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public void onResume() {
        PageViewWrapper top = getTopPage();
        if (top != null) {
            top.onShow();
        }
    }

    public void onPause() {
        PageViewWrapper top = getTopPage();
        if (top != null) {
            // Only the top page's renderer is hidden; onResume later calls the page's own onShow.
            top.getRenderer().onHide();
        }
    }

    public boolean isActive() {
        return !pages.isEmpty();
    }

    public List<Integer> getPageIds() {
        // Ids are listed from the bottom of the stack to the top.
        List<Integer> ids = new ArrayList<>();
        for (PageViewWrapper page : pages) {
            ids.add(page.getPageId());
        }
        return ids;
    }

    /**
     * Unlike destroyPage, this leaves the views in the container; each page's onDestroy runs, then
     * the list is emptied.
     */
    public void destroy() {
        for (PageViewWrapper page : pages) {
            page.onDestroy();
        }
        pages.clear();
    }
}
