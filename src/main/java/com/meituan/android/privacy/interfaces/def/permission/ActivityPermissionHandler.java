package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;

import java.util.ArrayDeque;

/**
 * The requests of one activity, run one at a time. A request whose permission is already granted
 * is answered at once with 2; the others show the system request and wait for onResult.
 */
public class ActivityPermissionHandler {
    public final PermissionHandler handler;
    public final Activity activity;
    private final ArrayDeque<PermissionRequest> pending = new ArrayDeque<>();
    private PermissionRequest current;

    public ActivityPermissionHandler(PermissionHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public void handleRequest(PermissionRequest request) {
        pending.add(request);
        if (current == null) {
            next();
        }
    }

    private void next() {
        while (current == null && !pending.isEmpty()) {
            PermissionRequest request = pending.poll();
            PermissionEntry entry = DefaultPermissionGuard.getInstance().getPermissionEntry(request.permissionId);
            if (entry != null && entry.isGranted()) {
                handler.dispatchResult(request.businessId, request.permissionId, request.callback, 2, -1);
                continue;
            }
            current = request;
            handler.showPermissionRequest(this, activity, request);
        }
    }

    /**
     * The result of the request being shown; the next queued one starts after it.
     */
    public void onResult(int result, int error) {
        PermissionRequest request = current;
        current = null;
        if (request != null) {
            handler.dispatchResult(request.businessId, request.permissionId, request.callback, result, error);
        }
        next();
    }

    /**
     * The activity is gone: queued requests end with -17.
     */
    public void onActivityDestroyed() {
        while (!pending.isEmpty()) {
            PermissionRequest request = pending.poll();
            handler.dispatchResult(request.businessId, request.permissionId, request.callback, -17, -1);
        }
        if (activity != null && DefaultPermissionGuard.getInstance() == handler) {
            DefaultPermissionGuard.getInstance().onActivityRemoved(activity);
        }
    }
}
