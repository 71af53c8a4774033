/*
 * From the app's start, a ReturnFlowDialogActivity with an agent's info reports a page view on
 * setup and a disappear on pause, under the same cid in the "smartassistant" statistics channel.
 * While it is in front it is the screenshot helper's listener, and it sets the light-status-bar
 * flag on request. A UserInterestActivity gets a presenter whose view is that activity, and it
 * sets its navigation bar colour. Destroying that activity unsubscribes a request that the
 * presenter manages.
 */
package com.meituan.like.android.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.mvp.BaseMvpPresenter;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.returnflow.ReturnFlowDialogActivity;
import com.meituan.like.android.share.ScreenShotHelper;
import com.meituan.like.android.userinterest.UserInterestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * From the app's start, activities built on BaseActivity report their page view and disappear
 * under their cid, take the screenshot callbacks while in front and colour their bars;
 * BaseMvpActivity's presenter is attached to its page for the page's life.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void pageReportsScreenshotsBarsAndPresenter() throws Exception {
        MainApplication app = AppStart.start();
        AgentInfo agent = new AgentInfo();
        agent.agentId = "agent-1";
        agent.name = "小助手";
        // The agent is passed as the "agent_info" extra, and setup() runs the activity through
        // create, start and resume.
        ActivityController<ReturnFlowDialogActivity> page = Robolectric.buildActivity(ReturnFlowDialogActivity.class,
                new Intent(app, ReturnFlowDialogActivity.class).putExtra("agent_info", agent)).setup();
        List<String> events = Statistics.getChannel("smartassistant").events;
        // The assertion message prints the whole event list, so a missing "PV" entry shows what
        // the channel did record.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("PV") && e.contains("cid=c_smartassistant_egkv9pnp")));
        // The helper holds the activity in a reference, and the reference must point at this very
        // instance while the page is resumed.
        assertSame(page.get(), ScreenShotHelper.getInstance().listenerRef.get());
        page.get().setStatusColor(true);
        int flags = page.get().getWindow().getDecorView().getSystemUiVisibility();
        // A non-zero masked value means that setStatusColor(true) turned the light-status-bar bit
        // on in the decor view.
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        page.pause();
        // The disappear event is expected only after pause(), and it carries the same cid as the
        // page view.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("PD") && e.contains("cid=c_smartassistant_egkv9pnp")));

        ActivityController<UserInterestActivity> mvp = Robolectric.buildActivity(UserInterestActivity.class,
                new Intent(app, UserInterestActivity.class)).setup();
        BaseMvpPresenter<?> presenter = (BaseMvpPresenter<?>) mvp.get().getPresenter();
        // Both calls use the same activity instance, so the presenter is attached to the live page
        // rather than to a copy.
        assertSame(mvp.get(), presenter.getView());
        assertEquals(Color.parseColor("#2D3037"), mvp.get().getWindow().getNavigationBarColor());
        // Observable.never() never completes on its own, so the subscription can end only when the
        // presenter unsubscribes the request that manageRequest registered under the key
        // "pending".
        Subscription pending = Observable.never().compose(presenter.<Object>manageRequest("pending")).subscribe();
        mvp.destroy();
        // destroy() is expected to release the managed request, so the wait ends once the pending
        // subscription reports that it is unsubscribed.
        AppStart.await(pending::isUnsubscribed);
    }
}
