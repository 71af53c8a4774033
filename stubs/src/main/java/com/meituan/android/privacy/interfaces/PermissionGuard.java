// Stand-in for the maker's privacy SDK: the table of permission ids (Microphone, Camera,
// Storage..., with the Android 13 "_33" variants) mapped to Android permissions, the grant
// listeners, and the bridge that asks the system for permissions.
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.privacy.interfaces.def.permission.PermissionEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionGuard {

    public static class Holder {
        public static final PermissionGuard INSTANCE = new PermissionGuard();
    }

    /**
     * Asks the system for permissions through a fragment.
     */
    public static class Sys {
        @TargetApi(23)
        public void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Sys sys = new Sys();
    private final Map<String, PermissionEntry> entries = new HashMap<>();
    private final Map<String, List<PermissionCallback>> grantListeners = new HashMap<>();
    private volatile Context context;

    private PermissionGuard() {
        add("Microphone", Manifest.permission.RECORD_AUDIO);
        add("Camera", Manifest.permission.CAMERA);
        add("Locate.once", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        add("Storage", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add("Storage_33", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        add("Storage.read", Manifest.permission.READ_EXTERNAL_STORAGE);
        add("Storage.read_33", "android.permission.READ_MEDIA_IMAGES");
        add("Storage.write", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add("MultiImgPicker", Manifest.permission.READ_EXTERNAL_STORAGE);
        add("MultiImgPicker_33", "android.permission.READ_MEDIA_IMAGES");
    }

    private void add(String id, String... permissions) {
        entries.put(id, new PermissionEntry(this, id, permissions));
    }

    /**
     * Remembers the application context the entries check against (the latest one given), and
     * returns it; before any is given, the application's context from the app's start.
     */
    public Context getContext(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
        return context != null ? context : com.meituan.android.singleton.ContextSingleton.getInstance();
    }

    public PermissionEntry getPermission(String permissionId) {
        return permissionId == null ? null : entries.get(permissionId);
    }

    public Sys getSys() {
        return sys;
    }

    public synchronized void registerGrantListener(String permissionId, PermissionCallback callback) {
        List<PermissionCallback> list = grantListeners.get(permissionId);
        if (list == null) {
            list = new ArrayList<>();
            grantListeners.put(permissionId, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void unRegisterGrantListener(String permissionId, PermissionCallback callback) {
        List<PermissionCallback> list = grantListeners.get(permissionId);
        if (list != null) {
            list.remove(callback);
        }
    }

    public void dispatchGrant(String permissionId, int result) {
        List<PermissionCallback> list;
        synchronized (this) {
            List<PermissionCallback> registered = grantListeners.get(permissionId);
            list = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (PermissionCallback callback : list) {
            callback.onResult(permissionId, result);
        }
    }
}
