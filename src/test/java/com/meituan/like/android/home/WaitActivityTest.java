/*
 * Checks that a signed-in user on a device whose build tags read as rooted is sent to WaitActivity
 * instead of continuing. One test signs in before home opens, and home finishes during onCreate.
 * The other signs in after home has opened, and the chat launch is diverted. Each test then builds
 * the WaitActivity from the intent that was actually started.
 */
package com.meituan.like.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.activity.WaitActivity;
import com.meituan.like.android.im.ChatPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {

    @Test
    public void signedInUserOnARootedDeviceIsHeldOnTheWaitPage() {
        MainApplication app = AcceptedStart.start();
        AcceptedStart.login("4001");
        // The tags are set after login and before home is created, so the check runs when onCreate
        // sees a signed-in user.
        ShadowBuild.setTags("test-keys");
        // finished in onCreate, so Android takes it no further
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).create().get();
        assertTrue(home.isFinishing());
        // The wait page is built from the launch that home made, so it receives that launch's
        // intent.
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, AcceptedStart.awaitStarted(WaitActivity.class)).setup().get();

        wait.findViewById(R.id.iv_back).performClick();
        // The back button closes the wait page.
        assertTrue(wait.isFinishing());
    }

    @Test
    public void userSigningInOnARootedDeviceIsHeldOnTheWaitPageInsteadOfTheChat() {
        // Set before the app starts, yet a logged-out home still opens normally.
        ShadowBuild.setTags("test-keys");
        MainApplication app = AcceptedStart.start();
        // logged out, home opens as usual
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        assertFalse(home.get().isFinishing());
        AcceptedStart.login("4002");
        AgentInfo agent = new AgentInfo();
        agent.pubId = "4003";
        agent.agentId = "a-4003";
        ChatPageActivity.launch(home.get(), agent, "test", null, false, null, 0, 0);

        // Either launch is accepted, so a chat launch is caught and then fails the next check
        // rather than making the wait time out.
        Intent next = AcceptedStart.awaitStarted(intent -> intent.getComponent() != null
                && (intent.getComponent().getClassName().equals(WaitActivity.class.getName())
                || intent.getComponent().getClassName().equals(ChatPageActivity.class.getName())));
        assertEquals(WaitActivity.class.getName(), next.getComponent().getClassName());
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, next).setup().get();
        // on a rooted device the page offers no login, only the way back
        assertEquals(View.GONE, wait.findViewById(R.id.tv_login).getVisibility());
        // Home is closed explicitly because it stays open through the test.
        home.pause().stop().destroy();
    }
}
