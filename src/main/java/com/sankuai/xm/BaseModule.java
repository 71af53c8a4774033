/*
 * Base for SDK modules: each of the four EnvContext stage callbacks of BaseComponent wraps the
 * context in a new InitStage and passes it to an overload that subclasses override, which does
 * nothing by default.
 */
package com.sankuai.xm;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.InitStage;
import com.sankuai.xm.base.init.BaseComponent;

/**
 * A module of the SDK (IM, data channel): it starts after the login component and gets its stages
 * as {@link InitStage}s.
 */
public abstract class BaseModule extends BaseComponent {
    public BaseModule(BaseComponent parent) {
        // Modules pass level 3 to BaseComponent, where ConnectionManager passes 1.
        super(3, parent);
    }

    /**
     * The InitStage overloads are the hooks to override; the EnvContext versions below forward to
     * them.
     */
    public void onSyncInit(InitStage initStage) {
    }

    public void onDatabaseInit(InitStage initStage) {
    }

    public void onConnectionRelatedObserverInit(InitStage initStage) {
    }

    public void onAsyncInit(InitStage initStage) {
    }

    @Override
    public void onSyncInit(EnvContext context) {
        onSyncInit(new InitStage(context));
    }

    @Override
    public void onDatabaseInit(EnvContext context) {
        onDatabaseInit(new InitStage(context));
    }

    @Override
    public void onConnectionRelatedObserverInit(EnvContext context) {
        onConnectionRelatedObserverInit(new InitStage(context));
    }

    @Override
    public void onAsyncInit(EnvContext context) {
        onAsyncInit(new InitStage(context));
    }
}
