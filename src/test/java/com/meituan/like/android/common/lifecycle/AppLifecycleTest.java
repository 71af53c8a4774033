/*
 * From the app's start, AppLifecycle reports the newest created activity as top and falls back to
 * the older one when the newer is destroyed. A stop and restart counts as a return from the
 * background, and it must raise the backend's count of "back_to_front" events. In the second test,
 * the default time zone is moved so that local time reads 23:59:00. RxJava's IO and computation
 * schedulers run on a TestScheduler, so the cross-day page-disappear and page-view events of
 * ChatPageActivity appear only when the test advances virtual time. Both hooks and the zone are
 * restored in finally.
 */
package com.meituan.like.android.common.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.userinterest.UserInterestActivity;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.Lifecycle.LifecycleMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * From the app's start, AppLifecycle keeps the newest live activity on top, and a return from the
 * background reaches its foreground listeners (the back-to-front event reaches the backend); the
 * app in front arms the cross-day page reports of the page on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /**
     * Events without an "eventName" key are skipped rather than read as null.
     */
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
        // Once the newer activity is destroyed, the older one must be reported as top again.
        second.pause().stop().destroy();
        Activity top = AppLifecycle.getInstance().getTopActivity();
        assertSame(first.get(), top);

        // The backend keeps events from before this test, so only growth past this count proves a
        // new "back_to_front".
        long before = backToFrontEvents();
        first.pause().stop();
        first.restart().resume();
        AppStart.await(() -> backToFrontEvents() > before);
    }

    /** The zone in which the local time that CrossDayMonitor reads is now 23:59:00. */
    private static void localTimeIs2359() {
        // offset is chosen so that now + offset ≡ 23:59 modulo one day, then moved into the range
        // ±12 h. For example, at 10:00 UTC the value is 13:59, which is over 12 h, so it becomes
        // −10:01, and 10:00 − 10:01 = 23:59.
        long day = TimeUnit.DAYS.toMillis(1);
        long offset = Math.floorMod(TimeUnit.MINUTES.toMillis(23 * 60 + 59) - Calendar.getInstance().getTimeInMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /**
     * The returned sub-list holds only the events added while the clock moved and the main looper
     * ran its posted work.
     */
    private static List<String> advance(TestScheduler clock, List<String> events, long seconds) {
        int seen = events.size();
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return events.subList(seen, events.size());
    }

    @Test
    public void chatPageInFrontReportsAcrossMidnight() throws Exception {
        // the monitor is process-wide: activities that earlier tests left started would hide this app's foreground
        LifecycleMonitor.monitorInstance = null;
        MainApplication app = AppStart.start();
        // The user must be logged in before HomeActivity starts, so that the chat page can be
        // reached.
        UserCenter.getInstance(app).loginSuccess(AppStart.signIn("3811"), 200);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        AgentInfo agent = new AgentInfo();
        agent.pubId = "7811";
        agent.agentId = "a-7811";
        agent.name = "agent 7811";
        agent.agentType = "0";
        ChatPageActivity.launch(home.get(), agent, "test", null, false, null, 0, 0);
        // The chat activity is built from the intent that launch started, once AcceptedStart has
        // seen it.
        ActivityController<ChatPageActivity> chat = Robolectric.buildActivity(ChatPageActivity.class,
                AcceptedStart.awaitStarted(ChatPageActivity.class)).setup();
        home.pause().stop();
        // With both pages stopped the app is in the background, so each later resume of the chat
        // page is a return to the front.
        chat.pause().stop();
        // This is the text between the "PD"/"PV" tag and the lab value that the chat page's events
        // carry.
        String page = " null cid=c_smartassistant_w5ho3tjk page=" + chat.get().getPageInfoKey() + " lab=";
        List<String> events = Statistics.getChannel("smartassistant").events;
        TestScheduler clock = new TestScheduler();
        // Both schedulers are replaced, so timed work runs only inside advance(), against virtual
        // seconds.
        RxJavaHooks.setOnIOScheduler(s -> clock);
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        TimeZone zone = TimeZone.getDefault();
        try {
            localTimeIs2359();
            chat.restart().resume();
            // The page is in front from 23:59:00 to 23:59:30; it then goes to the background, and
            // the next 120 s cross midnight.
            advance(clock, events, 30);
            chat.pause().stop();
            // Nothing is reported across midnight, because the page left the front before the day
            // changed.
            assertEquals(List.of(), advance(clock, events, 120));

            // The zone is recomputed because real time has moved on, which puts local time back at
            // 23:59:00 for the second visit.
            localTimeIs2359();
            chat.restart().resume();
            assertEquals(List.of(), advance(clock, events, 50));
            // Between 23:59:50 and 23:59:58 only the disappear event of the page arrives, ending
            // in a lab of "null".
            assertEquals(List.of("PD" + page + "null"), advance(clock, events, 8));
            // The next four seconds, 23:59:58 to 00:00:02, take in midnight and must bring exactly
            // one new event.
            List<String> view = advance(clock, events, 4);
            assertEquals(view.toString(), 1, view.size());
            // Only the prefix is compared, because the lab value of the new page view is not fixed
            // here.
            assertTrue(view.get(0), view.get(0).startsWith("PV" + page));
        } finally {
            RxJavaHooks.reset();
            TimeZone.setDefault(zone);
        }
    }
}
