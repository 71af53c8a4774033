/*
 * Provides a base for components that depend on one-time Android setup. Each subclass built with
 * only a level depends on a new ProxyInitializer, and every proxy funnels into the same static
 * initForAndroid guard. That guard sets the context, registers services, sets up lifecycle
 * tracking and installs the connection once per process. The proxy also opens the database at its
 * level.
 */
package com.sankuai.xm.login;

import android.content.Context;

import androidx.annotation.CallSuper;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.db.DBManager;
import com.sankuai.xm.base.init.BaseComponent;
import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.base.service.CommonServiceRegistry;
import com.sankuai.xm.base.service.ServiceManager;

import java.util.List;

public abstract class LoginInitializer extends BaseComponent {
    private static final String PROXY_TAG = "__Proxy_";
    /**
     * Volatile so the unlocked fast-path read sees a completed init from another thread.
     */
    private static volatile boolean sInit;

    /**
     * Uses double-checked locking; sInit takes the result of ConnectionManager.initInstall, so a
     * false result leaves it unset and a later call repeats the whole setup.
     */
    private static boolean initForAndroid(Context applicationContext) {
        if (sInit) {
            return true;
        }
        synchronized (LoginInitializer.class) {
            if (!sInit) {
                EnvContext.getInstance().setContext(applicationContext);
                ServiceManager.register(new CommonServiceRegistry());
                LifecycleManager.getInstance().init(applicationContext, false);
                LifecycleManager.getInstance().setForeground(false);
                sInit = ConnectionManager.getInstance().initInstall(EnvContext.getInstance());
            }
        }
        return sInit;
    }

    public static LoginInitializer proxy() {
        return new ProxyInitializer();
    }

    public LoginInitializer(int lowLevel) {
        this(lowLevel, proxy());
    }

    public LoginInitializer(int lowLevel, BaseComponent dependOn) {
        super(lowLevel, dependOn);
    }

    @Override
    public boolean initCheck(EnvContext context) {
        // Adds the requirement that an Android context is present, since initForAndroid passes it
        // on to the environment and lifecycle setup.
        return super.initCheck(context) && context.getContext() != null;
    }

    public static class ProxyInitializer extends LoginInitializer {
        public ProxyInitializer() {
            // Level 0 and no dependency make this the root that other initializers hang from.
            super(0, null);
        }

        @Override
        public void onSyncInit(EnvContext context) {
            LoginInitializer.initForAndroid(context.getContext());
        }

        @CallSuper
        @Override
        public boolean initInstall(EnvContext context) {
            LoginInitializer.initForAndroid(context.getContext());
            return true;
        }

        @Override
        public void onAsyncInit(EnvContext context) {

        }

        @Override
        public void onConnectionRelatedObserverInit(EnvContext context) {

        }

        @CallSuper
        @Override
        public void onDatabaseInit(EnvContext context) {
            // Runs only when the context's init level is at or below this component's level; mode
            // 1 passes false as the first initDatabase argument, any other mode passes true.
            if (context.getInitLevel() <= getLevel()) {
                if (EnvContext.getInstance().getMode() == 1) {
                    DBManager.getInstance().initDatabase(false, false);
                } else {
                    DBManager.getInstance().initDatabase(true, false);
                }
            }
        }

        @Override
        public List<BaseComponent> getDependOn() {
            return null;
        }

        @Override
        public String getTag() {
            return PROXY_TAG;
        }
    }
}
