package com.meituan.like.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.like.android.im.view.BanBanTitleBarView;
import com.meituan.like.android.im.view.SessionTitleBarView;
import com.meituan.like.android.router.RouterActivity;
import com.meituan.msi.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatPageActivityTest {

    private static AgentInfo agent(String pubId, String agentType) {
        AgentInfo info = new AgentInfo();
        info.pubId = pubId;
        info.agentId = "a-" + pubId;
        info.name = "agent " + pubId;
        info.agentType = agentType;
        return info;
    }

    private static ChatPageActivity open(HomeActivity home, AgentInfo info) {
        ChatPageActivity.launch(home, info, "test", null, false, null, 0, 0);
        Intent intent = AcceptedStart.awaitStarted(ChatPageActivity.class);
        return Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
    }

    @Test
    public void normalAgentOpensOnSessionPageAndBanbanAgentOnBanbanPage() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();

        ChatPageActivity normal = open(home.get(), agent("7101", "0"));
        assertEquals(SessionPage.class, normal.presenter.getClass());
        assertTrue(normal.findViewById(R.id.title_bar) instanceof SessionTitleBarView);

        ChatPageActivity banban = open(home.get(), agent("7102", "8"));
        assertEquals(BanbanSessionPage.class, banban.presenter.getClass());
        assertTrue(banban.findViewById(R.id.title_bar) instanceof BanBanTitleBarView);
        home.pause().stop().destroy();
    }

    @Test
    public void swipeLinkPagesBetweenTheCachedAgents() {
        MainApplication app = AcceptedStart.start();
        AgentInfo first = agent("7201", "0");
        AgentInfo second = agent("7202", "0");
        AgentInfo banban = agent("7203", "8");
        // the discover mini-program caches the agents it shows under "WOW_AGENTS"
        c_2.d("WOW_AGENTS", new Gson().toJson(Arrays.asList(first, banban, second)));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();

        Uri link = Uri.parse("wow://www.meituan.com/chat?enableSwipeDown=true&agent=" + Uri.encode(new Gson().toJson(second)));
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent intent = AcceptedStart.awaitStarted(SwipeChatPageActivity.class);
        SwipeChatPageActivity swipe = Robolectric.buildActivity(SwipeChatPageActivity.class, intent).setup().get();
        // the banban agent is left out; the linked agent is the current page
        assertEquals(2, swipe.agentList.size());
        assertEquals(1, swipe.currentIndex);
        assertEquals(2, swipe.pagerAdapter.getCount());
        home.pause().stop().destroy();
    }
}
