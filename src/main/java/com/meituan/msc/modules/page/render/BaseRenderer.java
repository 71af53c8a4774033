/*
 * Keeps what renderers share: init stores the context and engine, and show, hide and destroy drive
 * one lifecycle object.
 */
package com.meituan.msc.modules.page.render;

import android.content.Context;

import com.meituan.msc.modules.engine.Engine;

public abstract class BaseRenderer implements Renderer {
    public Context context;
    public Engine engine;
    public PageContext pageContext;
    /**
     * init marks it created, onShow resumes it, onHide pauses it, onDestroy marks it destroyed;
     * WebViewRenderer adds ready on page load.
     */
    public final RenderLifecycle lifecycle = new DefaultRenderLifecycle();

    @Override
    public void init(Context context, Engine engine) {
        this.context = context;
        this.engine = engine;
        lifecycle.setStateCreated();
    }

    @Override
    public void onShow() {
        lifecycle.resume();
    }

    @Override
    public void onHide() {
        lifecycle.pause();
    }

    @Override
    public void onDestroy() {
        lifecycle.setStateDestroyed();
    }
}
