package com.meituan.android.mrn.engine;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The installed MRN bundles: bundle "rn_BIZ_ENTRY" is the folder files/mrn/bundles/rn_BIZ_ENTRY.
 */
public class MRNBundleManager {

    private static volatile MRNBundleManager instance;

    private final File bundlesDir;

    private MRNBundleManager(Context context) {
        bundlesDir = new File(context.getFilesDir(), "mrn/bundles");
    }

    public static MRNBundleManager createInstance(Context context) {
        if (instance == null) {
            synchronized (MRNBundleManager.class) {
                if (instance == null) {
                    instance = new MRNBundleManager(context.getApplicationContext());
                }
            }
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
        if (!dir.isDirectory()) {
            return null;
        }
        String[] parts = bundleName.split("_");
        String biz = parts.length > 1 ? parts[1] : "";
        return new MRNBundle(biz, bundleName, dir.getAbsolutePath());
    }
}
