/*
 * Fallback configuration used until HornConfigHolder is given another one. It turns off update
 * checks, cache, preload, offline use, components, crash reporting, safe mode, dev mode and hot
 * reload. Bundle loading and fallback stay allowed. Reporting and version saving do nothing, and
 * the URL and version lookups return null.
 */
package com.meituan.android.mrn.horn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ReactRoot;

public class DefaultHornConfig implements HornConfig {

    /**
     * Eagerly created singleton; HornConfigHolder uses it as its initial value.
     */
    public static final DefaultHornConfig instance = new DefaultHornConfig();

    public static DefaultHornConfig getInstance() {
        return instance;
    }

    @Override
    public boolean isUpdateCheckEnabled() {
        return false;
    }

    @Override
    public void reportUpdate(String bundleName, ReactApplicationContext context, boolean success, int totalTime) {

    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public boolean canLoadBundle(ReactRoot rootNode, ReactContext context, boolean debugMode) {
        return true;
    }

    @Override
    public boolean isOfflineEnabled() {
        return false;
    }

    @Override
    public boolean isComponentEnabled(String moduleName, ReactApplicationContext context) {
        return false;
    }

    @Override
    public boolean isCrashReportEnabled() {
        return false;
    }

    @Override
    public boolean isSafeModeEnabled() {
        return false;
    }

    @Override
    public boolean isFallbackEnabled() {
        return true;
    }

    @Override
    public boolean isDevModeEnabled() {
        return false;
    }

    @Override
    public boolean isHotReloadEnabled() {
        return false;
    }

    @Override
    public String getBundleUrl(String bundleName) {
        return null;
    }

    @Override
    public void saveBundleVersion(ReactApplicationContext context, String version) {

    }

    @Override
    public String getBundleVersion(ReactApplicationContext context) {
        return null;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }
}
