package com.meituan.like.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    /**
     * Limiting the VIEW intent to this app's package keeps resolution to the app's own activities.
     */
    private static Intent view(MainApplication app, String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
    }

    @Test
    public void coldChatLinkOpensHomeWhichOpensTheAgentsChat() {
        MainApplication app = AcceptedStart.start();
        AcceptedStart.backend().addAgent("9001", "a-9001", "小澄");
        Intent link = view(app, "wow://www.meituan.com/chat?agentId=a-9001");
        // The wow scheme is declared for RouterActivity, which the resolution check here proves
        // before the router is driven.
        assertEquals(RouterActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        // The router finishes during setup, right after forwarding, so it never stays on the
        // stack.
        assertTrue(router.isFinishing());
        Intent home = AcceptedStart.awaitStarted(HomeActivity.class);
        // Home gets the original link unchanged as a parcelable extra, which it resolves once it
        // is set up.
        assertEquals(link.getData(), home.getParcelableExtra("incoming_uri"));

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent chat = AcceptedStart.awaitStarted(ChatPageActivity.class);
        // The chat page receives the whole AgentInfo for agentId a-9001 as the "AgentInfo" extra,
        // built from the agent added to the backend.
        assertEquals("a-9001", ((AgentInfo) chat.getParcelableExtra("AgentInfo")).agentId);
        controller.pause().stop().destroy();
    }

    @Test
    public void mainLinkOpensHomeOnTheLinkedTab() {
        MainApplication app = AcceptedStart.start();
        Robolectric.buildActivity(RouterActivity.class, view(app, "wow://www.meituan.com/main?tab=chatList")).setup();
        Intent home = AcceptedStart.awaitStarted(HomeActivity.class);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // getName reports the fragment home shows; tab=chatList maps to "chat_fragment".
        assertEquals("chat_fragment", controller.get().getName());
        controller.pause().stop().destroy();
    }

    @Test
    public void appLinkShareOpensTheAgentsChatFromHome() {
        MainApplication app = AcceptedStart.start();
        AcceptedStart.backend().addAgent("9002", "a-9002", "阿屿");
        Intent link = view(app, "https://www.applink.example/share?agentId=a-9002");
        // HTTPS app links resolve to HomeActivity directly, with no router step.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        // The link reaches an already running home as a new intent, the way the system hands over
        // a link while home is on top.
        first.newIntent(link);
        Intent chat = AcceptedStart.awaitStarted(ChatPageActivity.class);
        assertEquals("a-9002", ((AgentInfo) chat.getParcelableExtra("AgentInfo")).agentId);
        first.pause().stop().destroy();
    }

    @Test
    public void webLinkOpensTheLinkedPageFromHome() {
        MainApplication app = AcceptedStart.start();
        Robolectric.buildActivity(RouterActivity.class,
                view(app, "wow://www.meituan.com/web?url=" + Uri.encode("https://page.example/a?b=1"))).setup();
        Intent home = AcceptedStart.awaitStarted(HomeActivity.class);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent web = AcceptedStart.awaitStarted(LikeKNBWebViewActivity.class);
        // Home passes the decoded target on as the web page's "url" extra.
        assertEquals("https://page.example/a?b=1", web.getStringExtra("url"));
        controller.pause().stop().destroy();
    }

    @Test
    public void callLinkOpensTheAgentsVoiceCallFromHome() {
        // The microphone is granted before the voice call page is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainApplication app = AcceptedStart.start();
        AcceptedStart.backend().addAgent("9003", "a-9003", "晚晴");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(RouterActivity.class,
                view(app, "wow://www.meituan.com/call?agentId=a-9003&callSource=push")).setup();
        Intent home = AcceptedStart.awaitStarted(HomeActivity.class);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent call = AcceptedStart.awaitStarted(VoiceCallActivity.class);
        assertEquals("a-9003", ((AgentInfo) call.getParcelableExtra("agent")).agentId);
        // callSource from the link reaches the call page as its "call_source" extra.
        assertEquals("push", call.getStringExtra("call_source"));
        controller.pause().stop().destroy();
    }
}
