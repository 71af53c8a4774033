/*
 * One static instance holds the host's plugins in plain fields, each set by its own setter. Other
 * code reads the base plugin through getPrimaryPlugin, a token provider built over the user-id
 * supplier, and the operator hooks. There is one general hook with four getters that all return
 * the same field, and three per-carrier hooks that are set together. prepare checks only the base
 * plugin, which starts as an empty anonymous instance.
 */
package com.meituan.passport.plugins;

import java.io.IOException;

/**
 * 登录 SDK 的插件：宿主注入基础环境、设备指纹、定位、图片、链接和运营商一键登录配置
 */
public class LoginPlugins {

    /**
     * 设备指纹，用于刷新 token 等请求
     */
    public interface TokenProvider {
        String getToken();
    }

    private static final LoginPlugins INSTANCE = new LoginPlugins();

    /**
     * Non-null from the start, so prepare throws only after setBasePlugin(null).
     */
    private BasePlugin basePlugin = new BasePlugin() {
    };
    private UserIdSupplier userIdSupplier;
    private LocationPlugin locationPlugin;
    private ImagePlugin imagePlugin;
    private OpenUrlPlugin openUrlPlugin;
    private ConfigPlugin configPlugin;
    /**
     * The only volatile field, so a hook set on one thread is seen by reads on other threads.
     */
    private volatile OperatorHook operatorHook;
    private OperatorHook mobileOperatorHook;
    private OperatorHook unicomOperatorHook;
    private OperatorHook telecomOperatorHook;

    public static LoginPlugins getInstance() {
        return INSTANCE;
    }

    /**
     * 检查插件已就绪：缺少基础插件时抛出异常
     */
    public void prepare() {
        if (basePlugin == null) {
            throw new IllegalStateException("BasePlugin is not set");
        }
    }

    public void setBasePlugin(BasePlugin basePlugin) {
        this.basePlugin = basePlugin;
    }

    public BasePlugin getPrimaryPlugin() {
        return basePlugin;
    }

    public void setUserIdSupplier(UserIdSupplier userIdSupplier) {
        this.userIdSupplier = userIdSupplier;
    }

    /**
     * 设备指纹取自 UserIdSupplier；没有或取失败时为 null
     */
    public TokenProvider getTokenProvider() {
        // The lambda reads the supplier on each call, so a supplier set after the provider was
        // handed out is still used. It returns null when no supplier is set and when the supplier
        // throws IOException; other exceptions propagate to the caller.
        return () -> {
            UserIdSupplier supplier = userIdSupplier;
            if (supplier == null) {
                return null;
            }
            try {
                return supplier.getDeviceFingerprint();
            } catch (IOException e) {
                return null;
            }
        };
    }

    public void setLocationPlugin(LocationPlugin locationPlugin) {
        this.locationPlugin = locationPlugin;
    }

    public void setImagePlugin(ImagePlugin imagePlugin) {
        this.imagePlugin = imagePlugin;
    }

    public void setOpenUrlPlugin(OpenUrlPlugin openUrlPlugin) {
        this.openUrlPlugin = openUrlPlugin;
    }

    public void setConfigPlugin(ConfigPlugin configPlugin) {
        this.configPlugin = configPlugin;
    }

    public OperatorHook getOperatorHook() {
        return operatorHook;
    }

    public void setOperatorHook(OperatorHook operatorHook) {
        this.operatorHook = operatorHook;
    }

    /**
     * getOperatorPlugin, getOperatorInfo and getOperatorProvider return the same field as
     * getOperatorHook.
     */
    public OperatorHook getOperatorPlugin() {
        return operatorHook;
    }

    public OperatorHook getOperatorInfo() {
        return operatorHook;
    }

    public OperatorHook getOperatorProvider() {
        return operatorHook;
    }

    /**
     * 宿主注入各运营商 SDK 的 appId/appKey（null 表示不支持该运营商）
     */
    public void setOperatorHooks(OperatorHook mobile, OperatorHook unicom, OperatorHook telecom) {
        // Kept apart from the general hook, which this call leaves unchanged; each call replaces
        // all three carrier hooks at once.
        this.mobileOperatorHook = mobile;
        this.unicomOperatorHook = unicom;
        this.telecomOperatorHook = telecom;
    }

    public OperatorHook getMobileOperatorHook() {
        return mobileOperatorHook;
    }

    public OperatorHook getUnicomOperatorHook() {
        return unicomOperatorHook;
    }

    public OperatorHook getTelecomOperatorHook() {
        return telecomOperatorHook;
    }
}
