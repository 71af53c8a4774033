/*
 * Implements the default permission guard. Status checks look up a PermissionEntry, remapping some
 * ids on API 33, and turn its state into a result code. Requests are routed per Activity:
 * startRequest gets or creates that Activity's ActivityPermissionHandler, which is given this
 * guard as its PermissionHandler, and passes it the request on the main thread.
 * showPermissionRequest opens a PermissionRequestFragment, which asks the system through
 * requestPermissions and reports through dispatchActivityResult to the same Activity's handler.
 * The activityHandlers map is shared across threads and guarded by this instance's lock; privacy
 * mode keeps no state.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacyModeChangedListener;
import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionRequestFragment;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Map;
import java.util.WeakHashMap;

public class DefaultPermissionGuard implements IPermissionGuard, PermissionHandler {

    /**
     * Keys are held weakly, so a garbage-collected Activity drops its handler without explicit
     * removal; every read and write takes this object's lock.
     */
    @GuardedBy("this")
    public final Map<Activity, ActivityPermissionHandler> activityHandlers = new WeakHashMap<>();
    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to threads
     * that skip the lock.
     */
    public volatile static DefaultPermissionGuard instance = null;

    public static DefaultPermissionGuard getInstance() {
        if (instance == null) {
            synchronized (DefaultPermissionGuard.class) {
                if (instance == null) {
                    instance = new DefaultPermissionGuard();
                }
            }
        }
        return instance;
    }

    /**
     * Shared PermissionGuard singleton that supplies permission entries, the main-thread Handler
     * and the system requester used below.
     */
    public final PermissionGuard permissionGuard = PermissionGuard.Holder.INSTANCE;

    @Override
    public boolean isPrivacyMode(@NonNull Context context) {
        // Privacy mode is not tracked: this returns false for any context, and the listener and
        // setter methods below store nothing.
        return false;
    }

    @Override
    public boolean registerPrivacyModeListener(
            @NonNull final Context context, @NonNull final PrivacyModeChangedListener callback) {
        return false;
    }

    @Override
    public void unregisterPrivacyModeListener(
            @NonNull final Context context, @NonNull final PrivacyModeChangedListener callback) {}

    @Override
    public void setPrivacyMode(@NonNull final Context context, final boolean privacyMode) {}

    @Override
    public void checkPermissionAsync(@Nullable final Context context, final String permissionId, final String bussinessId, @NonNull final PermissionCallback callback) {
        // The check runs on a Jarvis executor thread; dispatchResult then decides whether the
        // callback moves to the main thread, and the error passed is always -1.
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ret = checkPermission(context, permissionId, bussinessId);
                dispatchResult(bussinessId, permissionId, callback, ret, -1);
            }
        });
    }

    @Override
    public void requestPermission(@NonNull Activity activity, String permissionId, String businessId, PermissionCallback callback) {
        permissionGuard.getContext(activity);
        PermissionEntry permission = permissionGuard.getPermission(permissionId);
        // An id with no registered entry reports -8 at once, before any Activity handler is
        // created.
        if (permission == null) {
            dispatchResult(businessId, permissionId, callback, -8, -1);
            return;
        }
        //sys权限栈
        String requestType = "sys";
        startRequest(activity, permissionId, businessId, callback, requestType);
    }

    @Override
    public void registerPermissionGrantListener(
            @NonNull String permissionId,
            @NonNull PermissionCallback callback) {
        permissionGuard.registerGrantListener(permissionId, callback);
    }

    @Override
    public void unregisterPermissionGrantListener(
            @NonNull String permissionId,
            @NonNull PermissionCallback callback) {
        permissionGuard.unRegisterGrantListener(permissionId, callback);
    }

    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId) {
        return checkPermission(context, permissionId, businessId, false);
    }

    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId, boolean withUI) {
        permissionGuard.getContext(context);
        // Every check calls attachToApplication with the same context, which callers may pass as
        // null.
        DefActLcListener.getInstance().attachToApplication(context);
        PermissionEntry permission = getPermissionEntry(permissionId);
        if (permission == null) {
            // 请检查注册的权限ID是否正确
            return -8;
        }
        String[] permissionArray = permission.getPermissions();
        if (permissionArray == null) {
            // 权限组为空，视为授权
            return 2;
        }
        // "__checkOnly" callers get their own pair of codes, -13 granted and -14 not granted, with
        // no auto-denied case; any other businessId gets 2 granted, -7 auto denied, otherwise -4.
        if ("__checkOnly".equals(businessId)) {
            return permission.isGranted() ? -13 : -14;
        } else {
            if (permission.isGranted()) {
                return 2;
            } else if (permission.isAutoDenied()) {
                return -7;
            } else {
                return -4;
            }
        }
    }

    public final void startRequest(
            @NonNull final Activity activity,
            final String permissionId,
            final String businessId,
            final PermissionCallback callback,
            final String requestType) {
        DefActLcListener.getInstance().attachToApplication(activity);
        final ActivityPermissionHandler handler = getActivityHandler(activity);
        final PermissionRequest request = new PermissionRequest(requestType, businessId, permissionId, callback);
        // requestOnActivity is marked @UiThread, so calls from other threads are posted to the
        // main Handler; on the main thread the request is handled before startRequest returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            requestOnActivity(handler, request);
        } else {
            permissionGuard.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestOnActivity(handler, request);
                }
            });
        }
    }

    @NonNull
    public final synchronized ActivityPermissionHandler getActivityHandler(@NonNull Activity activity) {
        ActivityPermissionHandler handler = activityHandlers.get(activity);
        if (handler == null) {
            handler = new ActivityPermissionHandler(this, activity);
            activityHandlers.put(activity, handler);
        }
        return handler;
    }

    public final PermissionEntry getPermissionEntry(String permissionId) {
        PermissionEntry permission;
        // From API 33 these permissions are looked up under their "_33" variants
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ("Storage".equals(permissionId) || "Storage.read".equals(permissionId) || "MultiImgPicker".equals(permissionId))) {
            // For example "MultiImgPicker" is looked up as "MultiImgPicker_33" on API 33 or later;
            // on older releases, or for any other id, the id is used unchanged.
            permission = permissionGuard.getPermission(permissionId + "_33");
        } else {
            permission = permissionGuard.getPermission(permissionId);
        }
        return permission;
    }

    @Override
    public void dispatchResult(final String businessId, final String permissionId, @NonNull final PermissionCallback callback, final int result, final int error) {
        // Only PermissionCallbackMain callbacks are moved to the main thread, run directly if
        // already there and posted otherwise; any other callback runs on the calling thread, such
        // as the executor thread of checkPermissionAsync. businessId and error are not passed on.
        if (callback instanceof PermissionCallbackMain) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                callback.onResult(permissionId, result);
            } else {
                permissionGuard.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(permissionId, result);
                    }
                });
            }
        } else {
            callback.onResult(permissionId, result);
        }
    }

    @Override
    public void dispatchActivityResult(@Nullable Activity activity, String businessId, String permissionId, @NonNull PermissionCallback callback, int result, int error) {
        ActivityPermissionHandler handler;
        // Only the map read is locked, so handler.onResult runs outside the lock; a result for an
        // Activity with no handler, removed or collected, is dropped silently.
        synchronized (this) {
            handler = activityHandlers.get(activity);
        }
        if (handler == null) return;
        handler.onResult(result, error);
    }

    @UiThread
    public synchronized void onActivityRemoved(@NonNull final Activity activity) {
        // Forgets the handler, so a later request on this Activity creates a fresh one.
        activityHandlers.remove(activity);
    }

    @UiThread
    public synchronized void onActivityDestroyed(@NonNull final Activity activity) {
        // The entry stays in the map; only the handler is told, and removal is left to
        // onActivityRemoved or the weak key.
        ActivityPermissionHandler handler = activityHandlers.get(activity);
        if (handler != null) {
            handler.onActivityDestroyed();
        }
    }

    @UiThread
    public final void requestOnActivity(@NonNull ActivityPermissionHandler handler,
                                        @NonNull PermissionRequest request) {
        handler.handleRequest(request);
    }

    @Override
    public void showPermissionRequest(@NonNull final ActivityPermissionHandler handler,
                                      @NonNull final Activity activity,
                                      @NonNull final PermissionRequest request) {
        // The fragment gets this guard as its PermissionHandler, so its system request and its
        // result come back through requestPermissions and dispatchActivityResult here.
        PermissionRequestFragment.showRequest(activity, request.businessId, request.permissionId, request.callback, this);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(Fragment fragment, String[] permissionArray, int requestCode) {
        // Hands the runtime request to the PermissionGuard's system requester;
        // PermissionRequestFragment calls this with request code 1001.
        permissionGuard.getSys().requestPermissions(fragment, permissionArray, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(Fragment fragment,
                                           int requestCode,
                                           @NonNull String[] permissionArray,
                                           @NonNull int[] grantResults) {

    }
}
