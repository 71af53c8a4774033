/*
 * Checks that a subscriber built from BaseEventSubscriber with no overrides can register on the
 * default EventBus, take an EmptyEvent and unregister without any hook throwing. The test class
 * also listens for SubscriberExceptionEvent, which EventBus posts when a subscriber method throws,
 * so an empty failures list at the end means the post went through cleanly.
 */
package com.meituan.like.android.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sankuai.xm.imui.session.event.EmptyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A registered subscriber takes the bus's events through its hooks, which do nothing unless overridden. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseEventSubscriberTest {
    /**
     * Filled only by onFailure; it is checked after both subscribers have been unregistered.
     */
    private final List<SubscriberExceptionEvent> failures = new ArrayList<>();

    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        failures.add(event);
    }

    @Test
    public void emptyEventReachesTheNoOpHookWithoutFailing() {
        BaseEventSubscriber subscriber = new BaseEventSubscriber() { };
        EventBus.getDefault().register(this);
        subscriber.registerEventBus();
        try {
            EventBus.getDefault().post(new EmptyEvent());
        } finally {
            // Unregistering in the finally block keeps the shared default bus from holding either
            // subscriber into later tests, even if the post throws.
            subscriber.unregisterEventBus();
            EventBus.getDefault().unregister(this);
        }
        assertEquals(0, failures.size());
    }
}
