/*
 * A renderer is init'ed first, then given a page by loadPage; getView is what the container shows,
 * and onShow, onHide and onDestroy follow that page.
 */
package com.meituan.msc.modules.page.render;

import android.content.Context;
import android.view.View;

import com.meituan.msc.modules.engine.Engine;

/**
 * Draws one page of a mini-program.
 */
public interface Renderer {
    void init(Context context, Engine engine);

    RendererType getType();

    void loadPage(PageContext pageContext, String url);

    View getView();

    void onShow();

    void onHide();

    void onDestroy();
}
