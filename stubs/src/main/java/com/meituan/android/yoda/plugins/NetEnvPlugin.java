// Stand-in for the maker's risk verification SDK (Yoda): the plugin that names its network environment.
package com.meituan.android.yoda.plugins;

public abstract class NetEnvPlugin {
    public abstract int getNetEnv();
}
