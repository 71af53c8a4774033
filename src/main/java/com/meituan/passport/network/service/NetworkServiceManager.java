/*
 * Shares one eagerly created instance whose init prepares the login plugins.
 */
package com.meituan.passport.network.service;

import android.content.Context;

import com.meituan.passport.plugins.LoginPlugins;

/**
 * 登录网络服务的初始化：确认插件就绪
 */
public class NetworkServiceManager {

    private static final NetworkServiceManager INSTANCE = new NetworkServiceManager();

    public static NetworkServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null context skips plugin preparation; the context is not otherwise used.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        LoginPlugins.getInstance().prepare();
    }
}
