/*
 * Checks that a LifecycleMonitor registered as activity lifecycle callbacks on the Application
 * turns several activity starts and stops into one app-level foreground and one background event.
 * The listener appends "fg" and "bg" to a list in arrival order, and the list is compared after
 * each activity stops.
 */
package com.sankuai.meituan.Lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** LifecycleMonitor, registered on the Application as MainApplication does, reports foreground and background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleMonitorTest {

    @Test
    public void reportsForegroundOnFirstStartAndBackgroundOnLastStop() {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleMonitor monitor = new LifecycleMonitor();
        app.registerActivityLifecycleCallbacks(monitor);
        final List<String> events = new ArrayList<>();
        monitor.addForegroundListener(new ForegroundListener() {
            @Override
            public void onForeground() {
                events.add("fg");
            }

            @Override
            public void onBackground() {
                events.add("bg");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        // The second activity is still started here. Only the first start may have produced "fg",
        // and stopping one of two started activities must not report "bg".
        first.pause().stop();
        assertEquals("one app-level foreground while an activity is still started", List.of("fg"), events);
        second.pause().stop();
        assertEquals(List.of("fg", "bg"), events);
        // Removes the monitor so that no later activity callbacks reach this listener.
        app.unregisterActivityLifecycleCallbacks(monitor);
    }
}
