/*
 * Drives the permission guard from the app's start under Robolectric: each test builds a real
 * activity, asks for a named permission and records each integer the callback receives. The
 * request helper plays the system's part. It grants the asked permission on the shadow application
 * when needed, then calls the fragment's result method itself, so the grant and the answer come
 * from one step. The tests compare the single recorded answer with the expected code.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionRequestFragment;
import com.meituan.like.android.common.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** From the app's start: Privacy.createPermissionGuard asks the system through PermissionRequestFragment; both answers reach the caller. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPermissionGuardTest {

    /** The app's start (AppStart), which ends once the instrumentation that keeps the grants is in front. */
    private static void start() {
        try {
            AppStart.start();
        } catch (Exception e) {
            // Wrapped as unchecked so the helper and the tests need no throws clause; any failure
            // of the start fails the test.
            throw new IllegalStateException(e);
        }
    }

    private int request(boolean grant) {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IPermissionGuard guard = Privacy.createPermissionGuard();
        // The check must answer at most 0 before the request, so a grant left over from elsewhere
        // cannot make a later answer of 2 pass.
        assertTrue(guard.checkPermission(activity, "Microphone", "biz") <= 0);
        List<Integer> results = new ArrayList<>();
        guard.requestPermission(activity, "Microphone", "biz", (PermissionCallbackMain) (id, result) -> results.add(result));
        // Idling the main looper runs the posted work that adds the fragment, which
        // findFragmentByTag would not see before.
        ShadowLooper.idleMainLooper();
        PermissionRequestFragment fragment = (PermissionRequestFragment) activity.getFragmentManager().findFragmentByTag("permissionFraTag");
        String[] asked = fragment.permissionEntry.getPermissions();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        if (grant) {
            // Granting on the shadow application before the callback matches the system's order,
            // so a later checkPermission sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The result method is called directly with one result per asked permission, because
        // Robolectric shows no system dialog.
        fragment.onRequestPermissionsResult(1001, asked, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // Exactly one answer: a duplicated or missing callback fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void grantedRequestAnswersTwoAndCheckSeesIt() {
        assertEquals(2, request(true));
        // A fresh guard checked on the application rather than the activity still reads the grant
        // recorded on the shadow application.
        assertEquals(2, Privacy.createPermissionGuard().checkPermission(RuntimeEnvironment.getApplication(), "Microphone", "biz"));
    }

    @Test
    public void deniedRequestAnswersMinusTen() {
        assertEquals(-10, request(false));
    }

    @Test
    public void unknownPermissionIdAnswersMinusEight() {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        Privacy.createPermissionGuard().requestPermission(activity, "NoSuchPermission", "biz", (id, result) -> results.add(result));
        // Read without idling the looper, so the -8 answer must arrive during the
        // requestPermission call itself.
        assertEquals(-8, (int) results.get(0));
    }
}
