/*
 * Base for page renderers that leaves URL loading, engine binding, event filtering and the
 * running, animating and destroyed queries to subclasses, while keeping a few public flags as
 * plain fields.
 */
package com.meituan.msc.modules.page.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.msc.modules.engine.EngineCallback;
import com.meituan.msc.modules.page.render.webview.OnEngineInitFailedListener;

import java.util.List;
import java.util.Set;

/**
 * 渲染引擎抽象类
 */
public abstract class PageRenderer extends BaseRenderer {

    /**
     * No method here sets initialized, paused or retryCount; they are public, so other code
     * assigns them directly, and isInitialized only returns the field.
     */
    public boolean initialized;
    public boolean paused;
    public int retryCount = 0;
    /**
     * Starts true and is volatile, so a setEnabled call on one thread is seen by a later isEnabled
     * call on another.
     */
    public volatile boolean enabled = true;

    public abstract PageRenderer setInitFailedListener(OnEngineInitFailedListener initFailedListener);

    public abstract void loadUrl(String url);

    public abstract void bindEngine(@Nullable EngineCallback engineCallback);

    public abstract void unbindEngine(@Nullable EngineCallback engineCallback);

    public boolean isInitialized() {
        return initialized;
    }

    public abstract boolean isRunning();

    public abstract boolean isAnimating();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @NonNull
    public abstract Set<String> getEnabledEvents();

    @NonNull
    public abstract Set<String> getDisabledEvents();

    public abstract void setWhitelist(@Nullable List<String> whiteList);

    public abstract boolean isDestroyed();
}
