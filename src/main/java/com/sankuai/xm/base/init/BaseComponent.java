/*
 * Starts one SDK component at most once. Its parent and the components that getDependOn lists
 * start first, and then its own stages run in a fixed order: initCheck gates the rest, followed by
 * initInstall, onSyncInit, onDatabaseInit, onConnectionRelatedObserverInit and onAsyncInit.
 * Subclasses override the hooks they need; the defaults do nothing or succeed, and getDependOn
 * lists no dependencies.
 */
package com.sankuai.xm.base.init;

import com.sankuai.xm.base.EnvContext;

import java.util.List;

/**
 * A part of the SDK that starts in order: the components it depends on start first, then its own
 * stages run (install, sync, database, observers, async) once.
 */
public abstract class BaseComponent {
    private final int mLevel;
    private final BaseComponent mParent;
    /**
     * Volatile so that the unlocked first check in ensureInit sees a value another thread has set.
     */
    private volatile boolean mInited;

    public BaseComponent(int level, BaseComponent parent) {
        mLevel = level;
        mParent = parent;
    }

    public int getLevel() {
        return mLevel;
    }

    public List<BaseComponent> getDependOn() {
        return null;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public boolean initCheck(EnvContext context) {
        return context != null;
    }

    public boolean initInstall(EnvContext context) {
        return true;
    }

    public void onSyncInit(EnvContext context) {
    }

    public void onDatabaseInit(EnvContext context) {
    }

    public void onConnectionRelatedObserverInit(EnvContext context) {
    }

    public void onAsyncInit(EnvContext context) {
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Runs the stages of this component and of what it depends on, once.
     */
    public void ensureInit() {
        if (mInited) {
            return;
        }
        synchronized (this) {
            if (mInited) {
                return;
            }
            // Set before the parent, the dependencies and the stages run. A cycle leading back to
            // this component therefore returns at once instead of recursing, and a false initCheck
            // or a stage that throws is not run again by a later call.
            mInited = true;
            if (mParent != null) {
                mParent.ensureInit();
            }
            List<BaseComponent> deps = getDependOn();
            if (deps != null) {
                for (BaseComponent dep : deps) {
                    // Skips null entries and the component itself if it appears in its own list.
                    if (dep != null && dep != this) {
                        dep.ensureInit();
                    }
                }
            }
            EnvContext context = EnvContext.getInstance();
            if (!initCheck(context)) {
                return;
            }
            initInstall(context);
            onSyncInit(context);
            onDatabaseInit(context);
            onConnectionRelatedObserverInit(context);
            onAsyncInit(context);
        }
    }
}
