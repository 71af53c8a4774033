/*
 * Finds the package of the WebView implementation the system uses and caches its package name and
 * version name for later reads. loadWebViewInfo fills the two fields once, guarded by the volatile
 * initialized flag. It gets them from getWebViewPackage, which uses the public API on Android O
 * and later and otherwise tries two reflective lookups in turn. Until loadWebViewInfo has run,
 * both getters return null; after it, they return a string, which is empty when nothing was found.
 */
package com.meituan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class WebViewPackageCache {

    /**
     * Set at the end of loadWebViewInfo whether or not a package was found, so a failed lookup is
     * not retried.
     */
    public volatile boolean initialized;

    public String versionName;
    public String packageName;

    @SuppressLint("WebViewApiAvailability")
    public final PackageInfo getWebViewPackage(Context context) {
        // On O and later only the public call is used; a null return or a NullPointerException
        // both yield null, with no reflective fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return WebView.getCurrentWebViewPackage();
            } catch (NullPointerException networkOnMainThread) {
                return null;
            }
        }

        // Below O, the package already loaded in this process is preferred; the update service's
        // package name is looked up only when that gives null.
        PackageInfo webViewPkgInfo = getLoadedWebViewPackage();
        if (webViewPkgInfo != null) {
            return webViewPkgInfo;
        }

        String packageName = getWebViewPackageName();
        if (packageName != null) {
            try {
                // Any failure here, including a package that cannot be found, gives null rather
                // than an exception.
                return context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception exception) {
                return null;
            }
        }

        return null;
    }

    @SuppressLint("PrivateApi")
    public final PackageInfo getLoadedWebViewPackage() {
        try {
            Method getLoadedPackageInfo = Class.forName("android.webkit.WebViewFactory")
                    .getMethod("getLoadedPackageInfo");
            // The target is a static method, hence the null receiver; any reflection failure, such
            // as the class or method being absent, gives null.
            return (PackageInfo) getLoadedPackageInfo.invoke(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    @SuppressLint("PrivateApi")
    public final String getWebViewPackageName() {
        try {
            Method getCurrentWebViewPackageName = Class.forName("android.webkit.WebViewUpdateService")
                    .getMethod("getCurrentWebViewPackageName");
            return (String) getCurrentWebViewPackageName.invoke(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    public void loadWebViewInfo(@NonNull Context context) {
        // Later calls return at once and keep whatever the first call stored.
        if (initialized) {
            return;
        }

        PackageInfo packageInfo = getWebViewPackage(context);
        if (packageInfo == null) {
            initialized = true;
            if (versionName == null) {
                versionName = "";
            }
            if (packageName == null) {
                packageName = "";
            }
            return;
        }
        // The finally block marks the cache initialized even if reading the fields throws, and
        // turns a null versionName or packageName from PackageInfo into an empty string.
        try {
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } finally {
            initialized = true;
            if (versionName == null) {
                versionName = "";
            }
            if (packageName == null) {
                packageName = "";
            }
        }
    }

    /**
     * Null until loadWebViewInfo has run.
     */
    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
}
