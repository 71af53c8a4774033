package com.meituan.like.android.common.lifecycle;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.userinterest.UserInterestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start, AppLifecycle keeps the newest live activity on top, and a return from the
 * background reaches its foreground listeners (the back-to-front event reaches the backend).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    private static long backToFrontEvents() {
        long count = 0;
        for (JsonObject event : AppStart.backend.events()) {
            if (event.has("eventName") && "back_to_front".equals(event.get("eventName").getAsString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void topActivityAndForegroundSwitches() throws Exception {
        AppStart.start();
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        assertSame(first.get(), AppLifecycle.getInstance().getTopActivity());
        ActivityController<UserInterestActivity> second = Robolectric.buildActivity(UserInterestActivity.class).setup();
        assertSame(second.get(), AppLifecycle.getInstance().getTopActivity());
        assertTrue(AppLifecycle.getInstance().isHasActivity(UserInterestActivity.class.getName()));
        second.pause().stop().destroy();
        Activity top = AppLifecycle.getInstance().getTopActivity();
        assertSame(first.get(), top);

        long before = backToFrontEvents();
        first.pause().stop();
        first.restart().resume();
        AppStart.await(() -> backToFrontEvents() > before);
    }
}
