package com.meituan.msc.modules.page.render;

/**
 * States: 0 new, 1 created, 2 ready, 3 paused, 4 resumed, 5 destroyed.
 */
public interface RenderLifecycle {
    void setStateCreated();

    void setStateReady();

    void setStateDestroyed();

    int getState();

    void pause();

    void resume();
}
