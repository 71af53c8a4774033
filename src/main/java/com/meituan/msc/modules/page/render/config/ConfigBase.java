/*
 * Shared base for the render config groups built on HornConfig. It adds a page-key builder and an
 * update hook that does nothing.
 */
package com.meituan.msc.modules.page.render.config;

import com.meituan.msc.common.utils.UrlUtils;
import com.meituan.msc.lib.interfaces.HornConfig;

public class ConfigBase<Config> extends HornConfig<Config> {
    public ConfigBase(String group, Class<? extends Config> configClass) {
        // Passes false as the third HornConfig argument.
        super(group, configClass, false);
    }

    public ConfigBase(String group, Class<? extends Config> configClass, boolean horn) {
        super(group, configClass, horn);
    }

    /**
     * Builds the key format that page whitelists use; for example, appId "a1" and path "/p/index"
     * give "msc?appid=a1&path=" followed by the path as UrlUtils.formatPath returns it.
     */
    public static String buildPagePath(String appId, String pagePath) {
        String builder = "msc?appid=" +
                appId +
                "&path=" +
                UrlUtils.formatPath(pagePath);
        return builder;
    }

    @Override
    public void onUpdate(String key) {
        // 默认为空，让各个扩展类实现
    }
}
