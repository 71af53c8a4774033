// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.result;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks of the container, by the container's permission names. This build does not
 * prompt: it answers with the current grant state (resultCode 0 granted, -1 denied).
 */
public final class TitansPermissionUtil {

    private TitansPermissionUtil() {
    }

    public static void requestPermissions(Activity activity, List<String> permissions, String moduleName,
                                          IRequestPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        boolean granted = activity != null;
        if (activity != null && permissions != null) {
            for (String system : toSystem(permissions)) {
                if (activity.checkSelfPermission(system) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        callback.onResult(granted, granted ? 0 : -1);
    }

    private static List<String> toSystem(List<String> permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if ("Camera".equals(permission)) {
                list.add(Manifest.permission.CAMERA);
            } else if ("Microphone".equals(permission)) {
                list.add(Manifest.permission.RECORD_AUDIO);
            } else if (permission != null && permission.startsWith("Storage")) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return list;
    }
}
