/*
 * Drives the chat screen under Robolectric. Each test starts the app through AcceptedStart, builds
 * a HomeActivity and opens a chat by launching it and then building the activity from the intent
 * that AcceptedStart reports as started. IMServer delivers agent messages, and the test backend
 * serves agents and records the HTTP requests the app makes. The tests cover which page and title
 * bar an agent type gets, how swipe links page through cached and fetched agents, message display
 * under a config value of the wrong type, resetting a session from a message's menu and from the
 * more panel, and ending a drag in half-screen mode.
 */
package com.meituan.like.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.dialog.ManualDialogFragment;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.like.android.im.view.BanBanTitleBarView;
import com.meituan.like.android.im.view.SessionTitleBarView;
import com.meituan.like.android.router.RouterActivity;
import com.meituan.msi.MsiStorage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.base.HalfScreenRecycleView;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.panel.plugin.AddPlugin;
import com.sankuai.xm.imui.common.panel.plugin.QuickPlugin;
import com.sankuai.xm.imui.session.view.message.TextMsgItemView;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatPageActivityTest {

    /**
     * Derives every other field from pubId, so agentId is "a-" plus pubId; agentType is passed
     * through as the string the app reads.
     */
    private static AgentInfo agent(String pubId, String agentType) {
        AgentInfo info = new AgentInfo();
        info.pubId = pubId;
        info.agentId = "a-" + pubId;
        info.name = "agent " + pubId;
        info.agentType = agentType;
        return info;
    }

    /**
     * The launch only records a start, so the chat activity is built here from the intent
     * AcceptedStart caught and then taken through setup.
     */
    private static ChatPageActivity open(HomeActivity home, AgentInfo info) {
        ChatPageActivity.launch(home, info, "test", null, false, null, 0, 0);
        Intent intent = AcceptedStart.awaitStarted(ChatPageActivity.class);
        return Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
    }

    /**
     * True when any message in the page holds a TextMessage whose text equals the given one
     * exactly.
     */
    private static boolean shows(SessionPage page, String text) {
        return page.getMessages().stream().anyMatch(m -> m.getRawMsg() instanceof TextMessage && text.equals(((TextMessage) m.getRawMsg()).getText()));
    }

    /**
     * Walks the view tree depth first and clicks every QuickPlugin whose name matches; it keeps
     * searching after a click, and views that are not groups skip the loop.
     */
    private static void clickPlugin(View view, String name) {
        if (view instanceof QuickPlugin && name.contentEquals(((QuickPlugin) view).getPluginName())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickPlugin(((ViewGroup) view).getChildAt(i), name);
        }
    }

    @Test
    public void normalAgentOpensOnSessionPageAndBanbanAgentOnBanbanPage() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();

        // Agent type "0" is expected to get the plain SessionPage and its title bar.
        ChatPageActivity normal = open(home.get(), agent("7101", "0"));
        assertEquals(SessionPage.class, normal.presenter.getClass());
        assertTrue(normal.findViewById(R.id.title_bar) instanceof SessionTitleBarView);

        // Agent type "8" is expected to get the banban page and title bar instead.
        ChatPageActivity banban = open(home.get(), agent("7102", "8"));
        assertEquals(BanbanSessionPage.class, banban.presenter.getClass());
        assertTrue(banban.findViewById(R.id.title_bar) instanceof BanBanTitleBarView);
        // The home activity is destroyed at the end so it does not carry over into the next test.
        home.pause().stop().destroy();
    }

    @Test
    public void swipeLinkPagesBetweenTheCachedAgents() {
        MainApplication app = AcceptedStart.start();
        AgentInfo first = agent("7201", "0");
        AgentInfo second = agent("7202", "0");
        AgentInfo banban = agent("7203", "8");
        // the discover mini-program caches the agents it shows under "WOW_AGENTS"
        MsiStorage.putString("WOW_AGENTS", new Gson().toJson(Arrays.asList(first, banban, second)));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();

        // With enableSwipeDown the router is expected to open the swipe activity, and the linked
        // agent goes in as URL-encoded JSON.
        Uri link = Uri.parse("wow://www.meituan.com/chat?enableSwipeDown=true&agent=" + Uri.encode(new Gson().toJson(second)));
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent intent = AcceptedStart.awaitStarted(SwipeChatPageActivity.class);
        SwipeChatPageActivity swipe = Robolectric.buildActivity(SwipeChatPageActivity.class, intent).setup().get();
        // the banban agent is left out; the linked agent is the current page
        assertEquals(2, swipe.agentList.size());
        // Worked through: the cache holds [first, banban, second]; dropping banban leaves [first,
        // second], so second sits at index 1.
        assertEquals(1, swipe.currentIndex);
        assertEquals(2, swipe.pagerAdapter.getCount());
        home.pause().stop().destroy();
    }

    @Test
    public void swipingToTheEndLoadsTheDiscoverPageAfterTheLinkedOne() {
        MainApplication app = AcceptedStart.start();
        // The bound is inclusive, so 31 agents are added, with ids "750" through "7530".
        for (int i = 0; i <= 30; i++) {
            AcceptedStart.backend().addAgent("75" + i, "a-75" + i, "agent " + i);
        }
        // the discover page showed its page 0 (30 agents) and cached the first two
        MsiStorage.putString("WOW_AGENTS", new Gson().toJson(Arrays.asList(agent("750", "0"), agent("751", "0"))));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        // pageIndex=0 and tabCode name the discover page the cached agents came from, so the next
        // swipe asks for the page after it.
        Uri link = Uri.parse("wow://www.meituan.com/chat?enableSwipeDown=true&jumpType=0&sessionId=s1&tabCode=all&pageIndex=0&agent="
                + Uri.encode(new Gson().toJson(agent("750", "0"))));
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        SwipeChatPageActivity swipe = Robolectric.buildActivity(SwipeChatPageActivity.class,
                AcceptedStart.awaitStarted(SwipeChatPageActivity.class)).setup().get();
        // Moving past the last cached agent makes the activity fetch more agents in the
        // background, so the list is polled rather than read at once.
        swipe.swipeToNext();
        // the next page holds the one agent after the first 30, not the first page again
        AcceptedStart.await(() -> swipe.agentList.size() > 2 ? swipe : null);
        // With 30 agents per page, page 0 covers i = 0 to 29, so page 1 holds only i = 30; its id
        // "75" + 30 gives "a-7530".
        assertEquals(3, swipe.agentList.size());
        assertEquals("a-7530", swipe.agentList.get(2).agentId);
        home.pause().stop().destroy();
    }

    @Test
    public void aConfigValueOfAnotherTypeReadsAsTheDefault() throws Exception {
        // the config the Horn client holds for the app has the typewriter switch without a value
        AppStart.hornConfig("{\"enable_typewriter_effect\":null}");
        MainApplication app = AcceptedStart.start();
        // Clearing the server keeps messages from earlier tests out of this user's history.
        IMServer.getInstance().reset();
        long uid = AcceptedStart.login("3451").id;
        // The message is delivered before the chat opens, so it must come from the history that
        // the page loads.
        IMServer.getInstance().deliverAsAgent(7351, uid, (short) 1061, 1, new JSONObject().put("text", "你好"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        // The page's message list is read through the presenter, so this relies on a plain agent
        // getting a SessionPage.
        RecyclerView list = ((SessionPage) open(home.get(), agent("7351", "0")).presenter).chatWidget.msgListView;
        // Each poll advances the main looper by 16 ms so the list can bind and lay out new items;
        // the wait ends once any child is a text message item.
        AcceptedStart.await(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof TextMsgItemView) {
                    return Boolean.TRUE;
                }
            }
            return null;
        });
        home.pause().stop().destroy();
    }

    @Test
    public void backtraceOnTheGreetingResetsTheSession() throws Exception {
        MainApplication app = AcceptedStart.start();
        IMServer.getInstance().reset();
        long uid = AcceptedStart.login("3401").id;
        // The first message carries isGreeting in its extension, and the second is a later message
        // with a sequence type, so the greeting is not the only message.
        IMServer.getInstance().deliverAsAgent(7301, uid, (short) 1061, 1,
                new JSONObject().put("text", "初次见面").put("extension", "{\"isGreeting\":\"1\"}"));
        IMServer.getInstance().deliverAsAgent(7301, uid, (short) 1061, 1, new JSONObject().put("text", "后来的话").put("extension", "{\"msgSequenceType\":2}"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        // the agent's greeting is the one it sent; a stored greeting that differs from it is dropped as stale
        AgentInfo greeter = agent("7301", "0");
        // The greeting words match the text sent above, so the greeting in the history is kept.
        greeter.greetingWords = "初次见面";
        ChatPageActivity chat = open(home.get(), greeter);
        SessionPage page = (SessionPage) chat.presenter;
        RecyclerView list = page.chatWidget.msgListView;
        // Polls the laid-out children until one shows the greeting's text, and returns that item
        // view.
        IMBaseMsgItemView greeting = AcceptedStart.await(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof IMBaseMsgItemView && ((IMBaseMsgItemView) child).getMessage().getRawMsg() instanceof TextMessage
                        && "初次见面".equals(((TextMessage) ((IMBaseMsgItemView) child).getMessage().getRawMsg()).getText())) {
                    return (IMBaseMsgItemView) child;
                }
            }
            return null;
        });
        // A long click opens the message's action popup; idling 100 ms lets it show before its
        // list is read.
        greeting.performLongClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView actions = Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_content);
        View backtrace = null;
        // If no row carries the backtrace label, backtrace stays null and the click below throws,
        // which fails the test.
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView label = actions.getChildAt(i).findViewById(R.id.tv_pop_func);
            if (label != null && "回溯".contentEquals(label.getText())) {
                backtrace = actions.getChildAt(i);
            }
        }
        backtrace.performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation is looked up by its fragment tag, and only the agree button leads to
        // the reset.
        ManualDialogFragment confirm = (ManualDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("BacktraceMenuDialog");
        confirm.getView().findViewById(R.id.common_agree).performClick();

        // Passes once any recorded request hits the resetOne path.
        AcceptedStart.await(() -> AcceptedStart.backend().requests().stream().anyMatch(r -> r.contains("/app/v1/conversation/resetOne")) ? Boolean.TRUE : null);
        home.pause().stop().destroy();
    }

    @Test
    public void resetFromTheMorePanelClearsTheChatHereAndOnTheServer() throws Exception {
        MainApplication app = AcceptedStart.start();
        IMServer.getInstance().reset();
        long uid = AcceptedStart.login("3402").id;
        IMServer.getInstance().deliverAsAgent(7302, uid, (short) 1061, 1, new JSONObject().put("text", "昨天的话").put("extension", "{\"msgSequenceType\":2}"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        ChatPageActivity chat = open(home.get(), agent("7302", "0"));
        SessionPage page = (SessionPage) chat.presenter;
        AcceptedStart.await(() -> shows(page, "昨天的话") ? Boolean.TRUE : null);

        // Counting earlier resetOne calls first means the wait below needs a new call, not one
        // already on record.
        long resets = AcceptedStart.backend().requests().stream().filter(r -> r.contains("/app/v1/conversation/resetOne")).count();
        // The more button opens an option view, and the reset entry is then found in it by name.
        AddPlugin more = page.sendPanel.getSendPanelPlugin(AddPlugin.class);
        more.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        clickPlugin(more.getOptionView(), "重置");
        ShadowLooper.idleMainLooper();
        ManualDialogFragment confirm = (ManualDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("resetConfigDialog");
        confirm.getView().findViewById(R.id.common_agree).performClick();

        // the chat here is emptied and the server forgets it
        AcceptedStart.await(() -> AcceptedStart.backend().requests().stream().filter(r -> r.contains("/app/v1/conversation/resetOne")).count() > resets ? Boolean.TRUE : null);
        // By the time the server has the reset, the old message must be gone from the page's list
        // too.
        assertFalse(shows(page, "昨天的话"));
        home.pause().stop().destroy();
    }

    @Test
    public void aDragInHalfScreenEndsWhenTheFingerLiftsInTheTopHalf() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        ChatPageActivity chat = open(home.get(), agent("7303", "0"));
        SessionPage page = (SessionPage) chat.presenter;
        HalfScreenRecycleView list = page.chatWidget.msgListView;
        // Idling 300 ms after turning half-screen on lets the switch take effect before the
        // touches come.
        page.chatWidget.setShowHalfScreen(true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // the finger goes down in the lower half, drags up into the top half and lifts there
        float x = list.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // For a list 1000 px tall, the finger goes down at 900, moves to 600 and then to 200, and
        // lifts at 200, which is in the top half.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() * 0.9f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.6f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, list.getHeight() * 0.2f, 0));
        // Two seconds is enough for any settling scroll to run out, so an idle state shows the
        // drag has ended.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        home.pause().stop().destroy();
    }
}
