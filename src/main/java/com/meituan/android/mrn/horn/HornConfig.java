/*
 * Contract for feature switches and bundle settings. It includes bundle loading checks, version
 * storage, URL lookup and update reporting; DefaultHornConfig returns its defaults.
 */
package com.meituan.android.mrn.horn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ReactRoot;

public interface HornConfig {

    boolean isUpdateCheckEnabled();

    boolean isCacheEnabled();

    boolean isPreloadEnabled();

    /**
     * Decides whether a bundle may load for the given root node, context and debug flag.
     */
    boolean canLoadBundle(ReactRoot rootNode, ReactContext context, boolean debugMode);

    boolean isOfflineEnabled();

    boolean isComponentEnabled(String moduleName, ReactApplicationContext context);

    boolean isCrashReportEnabled();

    boolean isSafeModeEnabled();

    boolean isFallbackEnabled();

    boolean isDevModeEnabled();

    boolean isHotReloadEnabled();

    void saveBundleVersion(ReactApplicationContext context, String version);

    String getBundleVersion(ReactApplicationContext context);


    String getBundleUrl(String bundleName);

    /**
     * totalTime is an int; its unit is not fixed by this interface.
     */
    void reportUpdate(String bundleName, ReactApplicationContext context, boolean success, int totalTime);

}
