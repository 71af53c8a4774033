/*
 * Holds per-engine permission state: a request counter with a limit, the checker that reads it,
 * and a store exposed as the MsiPermission. checkPermissionDenied decides whether a request is
 * blocked, and buildDenyMessage turns that code into text. requestPermissions hands unblocked
 * requests to a listener that is registered process-wide through a static field.
 */
package com.meituan.msc.modules.api.msi.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.meituan.msc.common.utils.ArrayUtils;
import com.meituan.msc.modules.api.ApiUtils;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.manager.ModuleName;
import com.meituan.msi.privacy.permission.MsiPermission;

@ModuleName(name = "PermissionModule")
public class PermissionModule extends BaseModule {
    public static int maxDenyCount = 3;
    public int denyCount;
    /**
     * Copied from maxDenyCount when the module is built, so setMaxDenyCount only affects modules
     * created afterwards.
     */
    public int denyLimit = maxDenyCount;
    public PermissionChecker permissionChecker;
    public PermissionStore permissionStore = new PermissionStore();
    public static RequestPermissionListener requestPermissionListener;

    public PermissionModule(Engine engine) {
        super();
        permissionChecker = new PermissionChecker(engine, this);
    }

    public String buildDenyMessage(int code) {
        String msg = "auth denied ";
        if (code == PermissionChecker.DENY_SYSTEM_DENY) {
            msg += "system permission has been denied more than " + denyLimit + " times";
        } else if (code == PermissionChecker.DENY_CHECK) {
            msg += "checkPermissionPer48h";
        }
        return msg;
    }

    /**
     * Returns {@link PermissionChecker#DENY_SYSTEM_DENY} once the request count exceeds the limit,
     * {@link PermissionChecker#DENY_CHECK} when the app may not request permissions now, otherwise 0.
     */
    public int checkPermissionDenied(String[] permissions) {
        if (ArrayUtils.isNotEmpty(permissions)) {
            // The pre-increment counts this call first. With a limit of 3, calls one to three pass
            // this test and the fourth returns DENY_SYSTEM_DENY; nothing in this class resets the
            // counter.
            if (++denyCount > denyLimit) {
                return PermissionChecker.DENY_SYSTEM_DENY;
            }
            // The app-id check only runs when the runtime has an app config; without one the
            // request is allowed.
            if (getRuntime().getAppConfig() != null && !ApiUtils.canRequestPermission(getRuntime().getAppId())) {
                return PermissionChecker.DENY_CHECK;
            }
        }
        return 0;
    }

    public boolean requestPermissions(Activity activity, String[] permissions, String reason) {
        // Without a registered listener nothing is requested and the result is false.
        if (requestPermissionListener != null) {
            return requestPermissionListener.onRequestPermissions(activity, permissions, reason);
        }
        return false;
    }

    public static void setMaxDenyCount(int maxDenyCount) {
        PermissionModule.maxDenyCount = maxDenyCount;
    }

    public interface RequestPermissionListener {
        boolean onRequestPermissions(@NonNull Activity activity, @NonNull String[] permissions, String reason);
    }

    public PermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    public MsiPermission getMsiPermission() {
        return permissionStore;
    }
}
