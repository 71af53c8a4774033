/*
 * Checks that destroying an activity ends every permission request it still holds. Two requests
 * are made back to back, and the looper is idled so the first reaches the screen. The activity is
 * then taken through pause, stop and destroy. The recorded answers must be two -17 values in
 * request order.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.privacy.PrivacyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * From the app's start: DefActLcListener, attached to the application by the start, ends a destroyed activity's
 * queued requests.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAppCallsTest {

    /**
     * Stores consent and clears the pending flag before startApp, as the accept path does; it does
     * not wait for the async init tasks.
     */
    private static MainApplication start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        return app;
    }

    @Test
    public void destroyedActivityEndsItsQueuedRequests() {
        start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        List<Integer> results = new ArrayList<>();
        Privacy.createPermissionGuard().requestPermission(activity, "Microphone", "biz", (PermissionCallbackMain) (id, r) -> results.add(r));
        Privacy.createPermissionGuard().requestPermission(activity, "Camera", "biz", (PermissionCallbackMain) (id, r) -> results.add(r));
        ShadowLooper.idleMainLooper();
        // Destroy goes through pause and stop first, the order a real activity follows.
        controller.pause().stop().destroy();
        // Idled so that callbacks posted to the main thread during destroy are delivered before
        // the assertion.
        ShadowLooper.idleMainLooper();
        // The request on screen ends with its fragment, the queued one through DefActLcListener: both with -17.
        assertEquals(java.util.Arrays.asList(-17, -17), results);
    }
}
