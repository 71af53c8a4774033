/*
 * checkPermission maps an MSI name through ANDROID_PERMISSIONS and checks the listed Android
 * permissions against the context. requestMtPermissions checks a batch of names and collects the
 * Android permissions still missing. If an activity is given, it asks for them under a fresh
 * request code and stores the caller's data in pendingRequests. When the container activity
 * forwards the result, onRequestPermissionsResult takes out that entry and checks every name
 * again. The reported results therefore come from the current grant state, not from the dialog's
 * answers. The single INSTANCE holds this shared state and guards it with its own lock.
 */
package com.meituan.msi.privacy.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns MSI permission names ("Locate.once", "Storage.read", ...) into Android permissions, checks
 * them and asks the user through the activity. A result above 0 means granted.
 */
public class PermissionGuard {
    public static final int GRANTED = 1;
    public static final int DENIED = -1;

    public interface PermissionRequest {
        void onResult(String sceneToken, String[] permissions, int[] results);
    }

    public static final Map<String, String[]> ANDROID_PERMISSIONS = new HashMap<>();

    static {
        // Any one listed permission is enough, so coarse location alone grants Locate.once.
        ANDROID_PERMISSIONS.put("Locate.once", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        ANDROID_PERMISSIONS.put("Locate.continuous", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        ANDROID_PERMISSIONS.put("Storage.read", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        ANDROID_PERMISSIONS.put("Storage.write", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        ANDROID_PERMISSIONS.put("Microphone", new String[]{Manifest.permission.RECORD_AUDIO});
        ANDROID_PERMISSIONS.put("Camera", new String[]{Manifest.permission.CAMERA});
    }

    public static final PermissionGuard INSTANCE = new PermissionGuard();

    public static PermissionGuard getInstance() {
        return INSTANCE;
    }

    /**
     * Request codes start here and go up by one with each request that reaches the dialog.
     */
    public static final int REQUEST_CODE_BASE = 0x4d00;

    /**
     * Maps a request code to {activity, names, sceneToken, callback}; onRequestPermissionsResult
     * reads these back by index 0 to 3.
     */
    public final SparseArray<Object[]> pendingRequests = new SparseArray<>();
    public int nextRequestCode = REQUEST_CODE_BASE;

    public int checkPermission(Context context, String permission, String sceneToken) {
        // With no context nothing can be checked, so the result is DENIED, even for names that
        // have no mapping.
        if (context == null) {
            return DENIED;
        }
        String[] androidPermissions = ANDROID_PERMISSIONS.get(permission);
        if (androidPermissions == null) {
            // A name that maps to no system permission needs no grant.
            return GRANTED;
        }
        for (String androidPermission : androidPermissions) {
            if (context.checkSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED) {
                return GRANTED;
            }
        }
        return DENIED;
    }

    /**
     * Answers at once when everything is granted or there is no activity to ask from; otherwise
     * the answer comes through onRequestPermissionsResult.
     */
    public void requestMtPermissions(Activity activity, String[] permissions, String sceneToken, PermissionRequest request) {
        // results keep the order of permissions, so results[i] answers permissions[i].
        int[] results = new int[permissions.length];
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            results[i] = checkPermission(activity, permissions[i], sceneToken);
            // Only denied names that have a mapping add Android permissions. For example,
            // {"Camera", "Foo"} with the camera denied gives results {-1, 1} and missing {CAMERA}.
            // Locate.once and Locate.continuous together add both location permissions twice.
            if (results[i] <= 0 && ANDROID_PERMISSIONS.containsKey(permissions[i])) {
                for (String androidPermission : ANDROID_PERMISSIONS.get(permissions[i])) {
                    missing.add(androidPermission);
                }
            }
        }
        // A null activity makes every result DENIED, including unmapped names, and the callback
        // fires at once.
        if (missing.isEmpty() || activity == null) {
            request.onResult(sceneToken, permissions, results);
            return;
        }
        int requestCode;
        synchronized (this) {
            // The code is taken and stored under one lock, so two concurrent requests never share
            // a code.
            requestCode = nextRequestCode++;
            pendingRequests.put(requestCode, new Object[]{activity, permissions, sceneToken, request});
        }
        // The dialog's outcome arrives later in the activity, which must call
        // onRequestPermissionsResult with this code.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Called by the container activity; false when the request was not one of ours.
     */
    public boolean onRequestPermissionsResult(int requestCode) {
        Object[] pending;
        synchronized (this) {
            // The entry is read and removed under the lock, so each code is answered at most once.
            pending = pendingRequests.get(requestCode);
            pendingRequests.remove(requestCode);
        }
        // A code that was never issued here, or was already answered, returns false so the
        // activity can handle it itself.
        if (pending == null) {
            return false;
        }
        Activity activity = (Activity) pending[0];
        String[] permissions = (String[]) pending[1];
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Each name is checked again here, so a permission granted outside the dialog still
            // counts.
            results[i] = checkPermission(activity, permissions[i], (String) pending[2]);
        }
        ((PermissionRequest) pending[3]).onResult((String) pending[2], permissions, results);
        return true;
    }
}
