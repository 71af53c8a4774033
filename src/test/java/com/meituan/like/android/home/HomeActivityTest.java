/*
 * Checks the home page and its chat list end to end. Each test starts the app through
 * AcceptedStart, sets up logins, backend agents and IM sessions first, and then builds
 * HomeActivity with Robolectric and drives it with clicks while waiting with AcceptedStart.await.
 * The helpers share one sequence: chatTab switches to the chat fragment, pin pins a conversation
 * through ChatListService before home opens, and pickFromItemMenu lays out the list so a row
 * exists, long-presses it and clicks an entry in the popup menu. Results are read from the
 * fragment's view model, the adapter and the backend's request log.
 */
package com.meituan.like.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.tabconfig.HomePageTabConfig;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.home.chat.ChatFragment;
import com.meituan.like.android.home.chat.ChatListService;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.imui.session.entity.UISession;
import com.sankuai.xm.server.IMServer;

import com.meituan.passport.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherOpensHomeOnConfiguredTabsAndSwitchesToChatList() {
        MainApplication app = AcceptedStart.start();
        // A MAIN/LAUNCHER intent limited to the app's package is what the system launcher sends,
        // so resolving it checks the manifest entry point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();

        // Home has five tab slots. Only those with a tab configuration are visible, so the visible
        // count must equal the number of configured tabs; for example, four configs would leave
        // one slot hidden.
        int[] tabIds = {R.id.cl_tab_one, R.id.cl_tab_two, R.id.cl_tab_three, R.id.cl_tab_four, R.id.cl_tab_five};
        int shown = 0;
        for (int id : tabIds) {
            if (home.findViewById(id).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        assertEquals(HomePageTabConfig.getHomeTabConfig().getTabConfigs().size(), shown);
        // discover is the default tab of the configuration
        assertEquals("surprise_fragment", home.getName());

        home.findViewById(R.id.cl_tab_two).performClick();
        // Idles the main looper so the fragment switch triggered by the click is committed before
        // home's name is read.
        ShadowLooper.idleMainLooper();
        assertEquals("chat_fragment", home.getName());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("chat_fragment"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("chat_fragment") instanceof ChatFragment);
    }

    @Test
    public void tabPickedWhileLoggedOutIsOpenedAfterLogin() {
        MainApplication app = AcceptedStart.start();
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // The chat tab is picked while logged out; the fragment it returns is not used, because
        // only the remembered choice matters here.
        chatTab(controller.get());
        controller.pause().stop().destroy();

        AcceptedStart.login("3301");
        // A fresh home built after login opens straight on the chat list, which shows the earlier
        // choice outlived the first activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertEquals("chat_fragment", home.getName());
    }

    @Test
    public void loginBarSendsALoggedOutUserToLogin() {
        MainApplication app = AcceptedStart.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        View loginBar = home.findViewById(R.id.cl_login_bar);
        // The login bar is only checked while nobody is logged in.
        assertEquals(View.VISIBLE, loginBar.getVisibility());

        loginBar.performClick();
        assertNotNull(AcceptedStart.awaitStarted(LoginActivity.class));
    }

    @Test
    public void userCenterRenameReachesTheAppThroughTheRefreshEvent() {
        MainApplication app = AcceptedStart.start();
        // The id of the logged-in user is the key under which the backend profile is changed
        // below.
        long uid = AcceptedStart.login("3103").id;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Home registers its refresh listener asynchronously, and the event must not be dispatched
        // before that listener exists.
        AcceptedStart.await(() -> home.homeStateManager.assistProxy.refreshUserInfoListener);
        // the user renames themselves in the user center page, which tells the app to refresh its user
        AcceptedStart.backend().setProfile(String.valueOf(uid), "阿青", "https://img.example/aqing.png");
        // Sends the same refresh event the user center page sends, with wow as its second
        // argument.
        com.meituan.msi.MsiEventCenter.dispatch("WowRefreshUserInfo", "wow", null);
        // The supplier yields null until passport's user name has changed to the new one.
        AcceptedStart.await(() -> "阿青".equals(com.meituan.passport.UserSessionHelper.getUserName()) ? Boolean.TRUE : null);
        assertEquals("https://img.example/aqing.png", com.meituan.passport.UserSessionHelper.getAvatarUrl());
    }

    @Test
    public void chatListMergesImSessionsWithPinnedListAndPinsFromAnItem() throws Exception {
        MainApplication app = AcceptedStart.start();
        // The IM server is reset first, so sessions left by other tests do not add rows.
        IMServer.getInstance().reset();
        AcceptedStart.backend().addAgent("9101", "a-9101", "阿澈");
        AcceptedStart.backend().addAgent("9102", "a-9102", "小满");
        long uid = AcceptedStart.login("3101").id;
        // an IM session with 9101; 9102 has no session, only the server's pinned entry
        IMServer.getInstance().deliverAsAgent(9101, uid, (short) 1061, 1, new JSONObject().put("text", "在吗"));
        // Pinned before home opens, so 9102 exists only on the server's pinned list and has no IM
        // session.
        pin("9102");

        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        ChatFragment chat = chatTab(controller.get());
        // The merged list waits for both entries; the pinned 9102 sorts first even though only
        // 9101 has a message.
        List<UISession> sessions = AcceptedStart.await(() -> chat.viewModel.getSessions().size() == 2 ? chat.viewModel.getSessions() : null);
        assertEquals("9102", sessions.get(0).getPubId());
        assertTrue(sessions.get(0).isTopStick());
        assertEquals("9101", sessions.get(1).getPubId());

        // long press on 9101 and pin it from its menu
        RecyclerView list = chat.recyclerView;
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The long press shows the row's menu as a PopupWindow, and Robolectric's application
        // shadow keeps the latest one.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        RecyclerView menu = popup.getContentView().findViewById(R.id.rv_content);
        // AT_MOST lets the menu take its own size within the screen bounds instead of filling the
        // screen.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, 1920);
        // On an unpinned row, entry 0 of the menu is pin.
        menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pop_item).performClick();
        AcceptedStart.await(() -> chat.viewModel.getSessions().stream().filter(s -> "9101".equals(s.getPubId()) && s.isTopStick()).findFirst().orElse(null));
        // The pin from the menu must also reach the backend's pinnedOne endpoint, not only change
        // the local list.
        assertTrue(AcceptedStart.backend().requests().stream().anyMatch(r -> r.contains("/app/v1/conversation/pinnedOne")));
        controller.pause().stop().destroy();

        // reopened, the list has the pinned data already: the pinned agent without an IM session is shown and named
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        ChatFragment reopened = chatTab(controller.get());
        // The supplier yields a row only when 9102 has its agent info filled in from the pinned
        // data.
        AcceptedStart.await(() -> reopened.viewModel.getSessions().stream()
                .filter(s -> "9102".equals(s.getPubId()) && s.getAgentInfo() != null).findFirst().orElse(null));
        controller.pause().stop().destroy();
    }

    /** Pins the agent's conversation through the chat list's service, once the backend has answered. */
    private static void pin(String pubId) {
        // The one-element array lets the callback lambda set the flag that the wait below reads.
        boolean[] pinned = new boolean[1];
        ChatListService.getInstance().pinConversation("top", pubId, info -> pinned[0] = true);
        AcceptedStart.await(() -> pinned[0] ? Boolean.TRUE : null);
    }

    /** Switches the home page to its chat list tab: the chat fragment shown. */
    private static ChatFragment chatTab(HomeActivity home) {
        // The second tab slot is the chat list in the tab configuration these tests use.
        home.findViewById(R.id.cl_tab_two).performClick();
        // The fragment is added by a transaction that only commits when the main looper runs, so
        // the tag lookup would miss it without this idle.
        ShadowLooper.idleMainLooper();
        // The cast fails if the fragment under chat_fragment is of another type.
        return (ChatFragment) home.getSupportFragmentManager().findFragmentByTag("chat_fragment");
    }

    /** Long press on the session's row, then the menu's entry at the given place. */
    private static void pickFromItemMenu(MainApplication app, ChatFragment chat, String pubId, int entry) {
        // If several rows have the pubId, the last one is used.
        int position = -1;
        for (int i = 0; i < chat.viewModel.getSessions().size(); i++) {
            if (pubId.equals(chat.viewModel.getSessions().get(i).getPubId())) {
                position = i;
            }
        }
        RecyclerView list = chat.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        RecyclerView menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_content);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, 1920);
        // Entry indexes follow the menu order given in the calling test; they differ between
        // pinned and unpinned rows.
        menu.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.pop_item).performClick();
    }

    @Test
    public void chatListUnpinsAndDeletesFromAnItem() throws Exception {
        MainApplication app = AcceptedStart.start();
        IMServer.getInstance().reset();
        AcceptedStart.backend().addAgent("9201", "a-9201", "青禾");
        AcceptedStart.backend().addAgent("9202", "a-9202", "木木");
        long uid = AcceptedStart.login("3201").id;
        IMServer.getInstance().deliverAsAgent(9201, uid, (short) 1061, 1, new JSONObject().put("text", "早"));
        // Both agents have IM sessions, so deleting 9202 removes a real session and not just a
        // pinned entry.
        IMServer.getInstance().deliverAsAgent(9202, uid, (short) 1061, 1, new JSONObject().put("text", "晚安"));
        pin("9201");

        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        ChatFragment chat = chatTab(controller.get());
        // Waits until the list has both rows and the pinned 9201 is first, so the menu indexes
        // below point at the intended entries.
        AcceptedStart.await(() -> chat.viewModel.getSessions().size() == 2 && chat.viewModel.getSessions().get(0).isTopStick() ? Boolean.TRUE : null);

        // a pinned row's menu: cancel pin, share, delete
        pickFromItemMenu(app, chat, "9201", 0);
        AcceptedStart.await(() -> chat.viewModel.getSessions().stream().noneMatch(UISession::isTopStick) ? Boolean.TRUE : null);
        // an unpinned row's menu: pin, share, delete; share opens the agent's card
        pickFromItemMenu(app, chat, "9201", 1);
        Intent card = AcceptedStart.awaitStarted(SharingActivity.class);
        assertEquals("1", card.getData().getQueryParameter("sharingType"));
        // The card page receives the agent as a parcelable extra, and its agentId must be the one
        // shared.
        assertEquals("a-9201", card.<AgentInfo>getParcelableExtra("key_agent_info").agentId);

        // delete asks first; confirmed, the row goes and the server and IM forget the session
        pickFromItemMenu(app, chat, "9202", 2);
        // The confirm dialog is shown from a posted task, so the looper must run before the dialog
        // can be looked up.
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        List<UISession> left = AcceptedStart.await(() -> chat.viewModel.getSessions().size() == 1 ? chat.viewModel.getSessions() : null);
        assertEquals("9201", left.get(0).getPubId());
        // The adapter must shrink along with the view model, otherwise the deleted row would
        // remain on screen.
        assertEquals(1, chat.adapter.getItemCount());
        assertTrue(AcceptedStart.backend().requests().stream().anyMatch(r -> r.contains("/app/v1/conversation/deleteOne")));
        controller.pause().stop().destroy();
    }
}
