/*
 * Page contract that joins the lifecycle, module-component and view roles with accessors for size,
 * scrolling, padding, query parameters and rendering. Display behaviour and loading state are
 * split out into PageDisplay and PageState, reached through getPageDisplay and getPageState. The
 * rendering side is exposed through getRenderer, getRenderContext and getRendererType. Several
 * methods redeclare supertype methods and carry @MSCMethod. Keyboard height observers are
 * registered and unregistered through a matching add/remove pair, so each added observer needs its
 * own remove call.
 */
package com.meituan.msc.modules.page;

import android.view.View;

import androidx.annotation.Size;

import com.meituan.msc.modules.manager.MSCMethod;
import com.meituan.msc.modules.manager.ModuleComponent;
import com.meituan.msc.modules.page.render.BaseRenderer;
import com.meituan.msc.modules.page.render.PageContext;
import com.meituan.msc.modules.page.render.RendererType;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.page.IKeyBoardHeightChangeObserver;

import java.util.Map;

import javax.annotation.Nullable;

public interface Page extends PageLifecycle, ModuleComponent, PageView {
    boolean canGoBack();

    @Override
    @MSCMethod
    void disableScrollBounce(boolean disable);

    PageDisplay getPageDisplay();

    int getContentHeight();

    PageState getPageState();

    String getPagePath();

    int getHeight();

    int getId();

    int getIndex();

    int getPageIndex();

    /**
     * May return null, so callers must check before reading the two padding values.
     */
    @Nullable
    int[] getPadding();

    int getViewportHeight();

    Map<String, String> getQuery();

    int getScrollOffset();

    /**
     * Nullable, so callers must handle a page that has no tab bar holder.
     */
    @Nullable
    TabBarHolder getTabBarHolder();

    com.meituan.msc.modules.page.transition.PageTransition getTransition();

    BaseRenderer getRenderer();

    void layoutView(View view, boolean z, int i2, int i3, int i4);

    void scrollTo(int x, int y, boolean z);

    @Override
    @MSCMethod
    void setBackgroundTextStyle(boolean dark);

    void setPadding(@Size(2) int[] padding);

    void setScrollOffset(int offset);

    void setTransition(com.meituan.msc.modules.page.transition.PageTransition pageTransition);

    void setScrollY(int i);

    void setVisible(boolean visible);

    @Override
    @MSCMethod
    void startPullDownRefresh();

    void dispatchEvent(int serviceId, int webViewId, ApiBean bean);

    PageNavigationListener getNavigationListener();

    PageContext getRenderContext();

    RendererType getRendererType();

    View getView();

    boolean isDestroyed();

    boolean isFullscreen();

    boolean isLoaded();

    @Override
    @MSCMethod
    void setBackgroundColor(int color);

    @Override
    @MSCMethod
    void stopPullDownRefresh();

    void addKeyboardObserver(IKeyBoardHeightChangeObserver observer);

    void removeKeyboardObserver(IKeyBoardHeightChangeObserver observer);
}
