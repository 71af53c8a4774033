/*
 * Unlike PageConfigBase, keeps no per-renderer snapshots, so any reader of config sees the newest
 * parsed value right away.
 */
package com.meituan.msc.modules.page.render.config;

/**
 * 每次更新都直接替换当前配置的配置基类
 */
public class SimpleConfigBase<Config> extends ConfigBase<Config> {

    public SimpleConfigBase(String group, Class<? extends Config> configClass) {
        super(group, configClass);
    }

    @Override
    public void onUpdate(String key) {
        config = parseConfig(key);
    }
}
