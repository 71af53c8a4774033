package com.meituan.msi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.meituan.msc.MscTestEnv;
import com.meituan.msi.event.MsiEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsiEventCenterTest {
    @Before
    public void setUp() {
        MscTestEnv.init();
    }

    @Test
    public void dispatchReachesTheListenersOfThatEventAndCategoryOnly() throws Exception {
        final List<String> received = new ArrayList<>();
        final JsonObject[] data = new JsonObject[1];
        MsiEventListener listener = new MsiEventListener() {
            @Override
            public void onEvent(String eventName, String category, JsonObject params, String traceId) {
                received.add(category + "/" + eventName);
                data[0] = params;
            }
        };
        // the login receiver's form and the app's form name the same bus
        MsiEventManager.addEventListener("LKSetupLoginNotification", "wow", listener);
        MsiEventCenter.subscribe("com.meituan.notification.user.didlogin", "wow", listener);

        JsonObject params = new JsonObject();
        params.addProperty("title", "login please");
        MsiEventCenter.dispatch("LKSetupLoginNotification", "wow", params);
        MsiEventCenter.dispatch("LKSetupLoginNotification", "other", params);
        MsiEventCenter.dispatch("com.meituan.notification.user.didlogin", "wow", null);
        assertEquals(2, received.size());
        assertEquals("wow/LKSetupLoginNotification", received.get(0));
        assertNull(data[0]);

        // from another thread the listener still runs on the main thread
        final boolean[] onMain = new boolean[1];
        MsiEventCenter.subscribe("WowLogOff", "wow", (name, category, p, traceId) -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
        Thread thread = new Thread(() -> MsiEventDispatcher.dispatch("WowLogOff", "wow", null));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain[0]);

        MsiEventManager.removeEventListener("LKSetupLoginNotification", "wow", listener);
        MsiEventCenter.dispatch("LKSetupLoginNotification", "wow", params);
        assertEquals(2, received.size());
    }
}
