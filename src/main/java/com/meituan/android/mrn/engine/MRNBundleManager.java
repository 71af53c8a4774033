/*
 * Maps a bundle name to a folder under the app's files dir and returns an MRNBundle only when that
 * folder exists. One shared manager is kept, and it is rebuilt when a different application
 * context asks for it.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The installed MRN bundles: bundle "rn_BIZ_ENTRY" is the folder files/mrn/bundles/rn_BIZ_ENTRY.
 */
public class MRNBundleManager {

    private static volatile MRNBundleManager instance;

    private final Context appContext;
    private final File bundlesDir;

    private MRNBundleManager(Context appContext) {
        this.appContext = appContext;
        bundlesDir = new File(appContext.getFilesDir(), "mrn/bundles");
    }

    /**
     * One manager per application.
     */
    public static synchronized MRNBundleManager createInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The manager is rebuilt when the application context changes, so its bundles dir always
        // follows the context last passed in.
        if (instance == null || instance.appContext != appContext) {
            instance = new MRNBundleManager(appContext);
        }
        return instance;
    }

    /**
     * The bundle of that name, or null when it is not installed.
     */
    public MRNBundle getBundle(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        File dir = new File(bundlesDir, bundleName);
        // A name with no folder, or a plain file of that name, counts as not installed.
        if (!dir.isDirectory()) {
            return null;
        }
        // The business is the second underscore-separated part: "rn_food_home" gives biz "food",
        // and a name with no underscore gives "".
        String[] parts = bundleName.split("_");
        String biz = parts.length > 1 ? parts[1] : "";
        return new MRNBundle(biz, bundleName, dir.getAbsolutePath());
    }
}
