/*
 * Hosts one page: the constructor puts the renderer's view inside this FrameLayout, and the
 * wrapper answers as the page's Page, PageContext, PageState and PageDisplay, returning itself for
 * most of these roles. Show, hide and destroy change this view's visibility or flags and then pass
 * on to the renderer. Most setters only store a value (title, padding, scroll offset, navigation
 * bar colours) for later getters, and loaded, set only by markLoaded, drives isLoading and
 * isReady.
 */
package com.meituan.msc.modules.page.view;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.meituan.msc.common.utils.UrlUtils;
import com.meituan.msc.modules.api.msi.webview.WebViewHandle;
import com.meituan.msc.modules.page.Page;
import com.meituan.msc.modules.page.PageDisplay;
import com.meituan.msc.modules.page.PageNavigationListener;
import com.meituan.msc.modules.page.PageState;
import com.meituan.msc.modules.page.TabBarHolder;
import com.meituan.msc.modules.page.render.BaseRenderer;
import com.meituan.msc.modules.page.render.PageContext;
import com.meituan.msc.modules.page.render.RendererType;
import com.meituan.msc.modules.page.render.webview.WebViewRenderer;
import com.meituan.msc.modules.page.transition.PageTransition;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.page.IKeyBoardHeightChangeObserver;
import com.meituan.msi.page.IPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a mini-program: the view that holds its renderer's view, its path and query, and
 * its display state.
 */
public class PageViewWrapper extends FrameLayout implements Page, PageContext, PageState, PageDisplay {
    public final int pageId;
    public final String pagePath;
    public final BaseRenderer renderer;
    /**
     * Position in the page stack as the caller sets it; 0 makes canGoBack false.
     */
    public int index;
    public PageTransition transition;
    public PageNavigationListener navigationListener;
    public boolean destroyed;
    public boolean loaded;
    public boolean scrollable = true;
    public boolean scrollBounceDisabled;
    public boolean backgroundTextDark;
    public boolean pullDownRefreshing;
    public String title;
    public int scrollOffset;
    /**
     * Null until setPadding is called; getPadding hands back the same array.
     */
    public int[] padding;
    /**
     * Plain list: duplicates are kept and remove drops the first match.
     */
    public final List<IKeyBoardHeightChangeObserver> keyboardObservers = new ArrayList<>();
    public String navigationBarTitle;
    public int navigationBarTextColor;
    public int navigationBarIconColor;
    public int navigationBarBackgroundColor;

    /**
     * Navigation bar values are only stored; nothing in this class draws them.
     */
    public void setNavigationBarTitle(String title) {
        navigationBarTitle = title;
    }

    public void setNavigationBarTextColor(int color) {
        navigationBarTextColor = color;
    }

    public void setNavigationBarIconColor(int color) {
        navigationBarIconColor = color;
    }

    public void setNavigationBarBackgroundColor(int color) {
        navigationBarBackgroundColor = color;
    }

    /**
     * Where the capsule menu sits; this container draws none, so the rect is empty.
     */
    public Rect getMenuRect() {
        // A new Rect per call, so callers may change it freely.
        return new Rect();
    }

    public PageViewWrapper(Context context, int pageId, String pagePath, BaseRenderer renderer) {
        super(context);
        this.pageId = pageId;
        this.pagePath = pagePath;
        this.renderer = renderer;
        // Added only if the renderer already has a view, so a WebViewRenderer must be init'ed
        // before this constructor; nothing adds it later.
        View rendererView = renderer.getView();
        if (rendererView != null) {
            addView(rendererView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The only setter of loaded; nothing clears it, not even reset.
     */
    public void markLoaded() {
        loaded = true;
    }

    @Override
    public void onShow() {
        // Visibility changes before the renderer hears onShow; setVisible changes visibility
        // alone, without telling the renderer.
        setVisibility(VISIBLE);
        renderer.onShow();
    }

    @Override
    public void onHide() {
        setVisibility(GONE);
        renderer.onHide();
    }

    @Override
    public void onDestroy() {
        // Flag first, so isLoading turns false; the renderer's view stays a child of this
        // container.
        destroyed = true;
        renderer.onDestroy();
    }

    @Override
    public void attachView(View view, IPage.ViewParams viewParams) {
        // Without params the view wraps its content at the top-left; with them it takes their
        // width, height and left and top margins.
        LayoutParams params = viewParams == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(viewParams.width, viewParams.height);
        if (viewParams != null) {
            params.leftMargin = viewParams.left;
            params.topMargin = viewParams.top;
        }
        addView(view, params);
    }

    @Override
    public View getContentView() {
        return renderer.getView();
    }

    @Override
    public void refreshView() {
        invalidate();
    }

    @Override
    public boolean canGoBack() {
        return index > 0;
    }

    @Override
    public void disableScrollBounce(boolean disable) {
        scrollBounceDisabled = disable;
    }

    @Override
    public PageDisplay getPageDisplay() {
        return this;
    }

    @Override
    public int getContentHeight() {
        View content = getContentView();
        // Falls back to this container's height when the renderer has no view.
        return content == null ? getHeight() : content.getHeight();
    }

    @Override
    public PageState getPageState() {
        return this;
    }

    @Override
    public String getPagePath() {
        return pagePath;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    /**
     * Answers pageId whatever View.setId stored.
     */
    @Override
    public int getId() {
        return pageId;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getPageIndex() {
        return index;
    }

    @Nullable
    @Override
    public int[] getPadding() {
        return padding;
    }

    @Override
    public int getViewportHeight() {
        return getHeight();
    }

    @Override
    public Map<String, String> getQuery() {
        Map<String, String> query = new HashMap<>();
        // A null path or one without '?' gives an empty map, never null; e.g. pages/index returns
        // {}.
        if (pagePath == null || !pagePath.contains("?")) {
            return query;
        }
        // The prefix gives Uri a scheme and host to parse against; for a repeated name only its
        // first value is kept.
        Uri uri = Uri.parse("msc://page" + UrlUtils.formatPath(pagePath));
        for (String name : uri.getQueryParameterNames()) {
            query.put(name, uri.getQueryParameter(name));
        }
        return query;
    }

    @Override
    public int getScrollOffset() {
        return scrollOffset;
    }

    @Nullable
    @Override
    public TabBarHolder getTabBarHolder() {
        return null;
    }

    @Override
    public PageTransition getTransition() {
        return transition;
    }

    @Override
    public BaseRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void layoutView(View view, boolean fixed, int left, int top, int height) {
        // Full width at the given height, offset by left and top margins.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.leftMargin = left;
        params.topMargin = top;
        // A parentless view is added here; one already in a parent stays there and only gets the
        // new params.
        if (view.getParent() == null) {
            addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
    }

    @Override
    public void scrollTo(int x, int y, boolean animated) {
        View content = getContentView();
        if (content != null) {
            content.scrollTo(x, y);
        }
        // Takes y even when there is no content view to scroll.
        scrollOffset = y;
    }

    @Override
    public void setBackgroundTextStyle(boolean dark) {
        backgroundTextDark = dark;
    }

    /**
     * Overloads View.setPadding: only the array is stored, the view's own padding is left as it
     * is.
     */
    @Override
    public void setPadding(int[] padding) {
        this.padding = padding;
    }

    @Override
    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    @Override
    public void setTransition(PageTransition transition) {
        this.transition = transition;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void startPullDownRefresh() {
        pullDownRefreshing = true;
    }

    @Override
    public void stopPullDownRefresh() {
        pullDownRefreshing = false;
    }

    @Override
    public void dispatchEvent(int serviceId, int webViewId, ApiBean bean) {
        if (bean != null) {
            // Each non-null bean is answered with onSuccess(null) at once, and the event is not
            // passed to the renderer.
            bean.onSuccess(null);
        }
    }

    @Override
    public PageNavigationListener getNavigationListener() {
        return navigationListener;
    }

    @Override
    public PageContext getRenderContext() {
        return this;
    }

    @Override
    public RendererType getRendererType() {
        return renderer.getType();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void addKeyboardObserver(IKeyBoardHeightChangeObserver observer) {
        keyboardObservers.add(observer);
    }

    @Override
    public void removeKeyboardObserver(IKeyBoardHeightChangeObserver observer) {
        keyboardObservers.remove(observer);
    }

    @Override
    public WebViewHandle getWebView() {
        // A WebViewRenderer qualifies; a renderer not implementing WebViewHandle gives null.
        return renderer instanceof WebViewHandle ? (WebViewHandle) renderer : null;
    }

    @Override
    public boolean isLoading() {
        // A destroyed page that never loaded is neither loading nor ready.
        return !loaded && !destroyed;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Rect getVisibleRect() {
        Rect rect = new Rect();
        // Fills the rect with the bounds of the visible part, in global coordinates.
        getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public void refresh() {
        // Only a WebView renderer reloads, with its last remembered URL; for other renderer types
        // refresh does nothing.
        if (renderer instanceof WebViewRenderer) {
            WebViewRenderer webViewRenderer = (WebViewRenderer) renderer;
            webViewRenderer.loadUrl(webViewRenderer.url);
        }
    }

    @Override
    public void reset() {
        // Clears only scroll and pull-down state; loaded, destroyed, title and padding stay.
        scrollOffset = 0;
        pullDownRefreshing = false;
    }

}
