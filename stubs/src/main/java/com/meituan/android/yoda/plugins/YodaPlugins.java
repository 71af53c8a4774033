// Stand-in for the maker's risk verification SDK (Yoda): its plugin registry.
package com.meituan.android.yoda.plugins;

public class YodaPlugins {
    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private volatile NetEnvPlugin netEnvPlugin;

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerNetEnvPlugin(NetEnvPlugin plugin) {
        this.netEnvPlugin = plugin;
    }
}
