/*
 * Records a renderer's lifecycle as a bare int with no transition checks, so calls in any order
 * are accepted and each setter simply overwrites the value.
 */
package com.meituan.msc.modules.page.render;

public class DefaultRenderLifecycle implements RenderLifecycle {
    /**
     * Starts at 0 before any setter runs; the setters give 1 created, 2 ready, 3 paused, 4 resumed
     * and 5 destroyed.
     */
    public int state = 0;

    @Override
    public void setStateDestroyed() {
        this.state = 5;
    }

    @Override
    public void setStateReady() {
        this.state = 2;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void setStateCreated() {
        this.state = 1;
    }

    @Override
    public void pause() {
        this.state = 3;
    }

    @Override
    public void resume() {
        this.state = 4;
    }

}
