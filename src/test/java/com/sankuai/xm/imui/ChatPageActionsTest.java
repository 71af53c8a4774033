/*
 * Opens the chat page from the app's start and drives message actions the way a user would:
 * long-press a message, tap a menu entry, confirm dialogs, tick checkboxes. Messages are placed
 * through IMServer, before or after a page opens. Outcomes are read from the page's message list,
 * the backend's recorded requests, IMServer's stored conversation, started intents and shown
 * toasts. open() pauses Choreographer frames, so layout and animation advance only when a test
 * idles the main looper. menuAction and await are the shared steps most tests build on.
 */
package com.sankuai.xm.imui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.im.BanbanSessionPage;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.SessionPage;
import com.meituan.like.android.im.manager.AgentMessageFactory;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.app.AppStart;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The long-press menu's actions on a message of the chat page, from the app's start, with the IM and
 * backend stand-ins behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPageActionsTest {
    /**
     * Pub opened with agent type 8, whose presenter the tests cast to BanbanSessionPage.
     */
    private static final long BANBAN_PUB = 5005;
    /**
     * Pub opened with agent types 1 and 2, whose presenter the tests cast to SessionPage.
     */
    private static final long AGENT_PUB = 6006;
    private static final short CHANNEL = 1061;

    private MainApplication app;
    /**
     * Every page open() builds, kept so tearDown can destroy each one.
     */
    private final List<ActivityController<ChatPageActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppStart.start();
        // Login follows start and uses the application it returned.
        AppStart.login(app);
    }

    @After
    public void tearDown() {
        // a page left open would hear the next test's messages (the IM client outlives a test) and read them aloud
        for (ActivityController<ChatPageActivity> page : opened) {
            page.pause().stop().destroy();
        }
    }

    /**
     * Builds the AgentInfo the page reads from its intent. For pub 5005 the id is a5005 and the
     * name Agent5005. agentType decides which presenter class the page uses, as the casts in the
     * tests show.
     */
    private ChatPageActivity open(long pub, String agentType) {
        AgentInfo agent = new AgentInfo();
        agent.agentId = "a" + pub;
        agent.pubId = String.valueOf(pub);
        agent.name = "Agent" + pub;
        agent.agentType = agentType;
        agent.canPin = true;
        agent.beingStatus = 1;
        // Frames are paused with a 16 ms delay, so frame callbacks run only as main-looper time
        // advances. The 100 ms idle after setup lets about six frames pass before the page is
        // returned.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        ActivityController<ChatPageActivity> page = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent(app, ChatPageActivity.class).putExtra("AgentInfo", agent)).setup();
        opened.add(page);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return page.get();
    }

    private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        com.meituan.like.android.common.AppStart.await(check);
    }

    /**
     * Keeps, in list order, the text of every TextMessage except the page's tip and greeting
     * messages. Other message types are dropped.
     */
    private static List<String> texts(List<UIMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (UIMessage m : messages) {
            // the page's own opening messages (agent profile, greeting) are not the session's
            if (m.getRawMsg() instanceof TextMessage && !AgentMessageFactory.isAgentTipMessage(m.getRawMsg())
                    && !AgentMessageFactory.isGreetingMessage(m.getRawMsg())) {
                texts.add(((TextMessage) m.getRawMsg()).getText());
            }
        }
        return texts;
    }

    /**
     * Searches only the list's attached children, so an item not yet laid out, or scrolled away,
     * gives null. The first item whose TextMessage has that exact text wins.
     */
    private static IMBaseMsgItemView itemOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof IMBaseMsgItemView && ((IMBaseMsgItemView) child).getMessage() != null
                    && ((IMBaseMsgItemView) child).getMessage().getRawMsg() instanceof TextMessage
                    && text.equals(((TextMessage) ((IMBaseMsgItemView) child).getMessage().getRawMsg()).getText())) {
                return (IMBaseMsgItemView) child;
            }
        }
        return null;
    }

    /** Long-presses the message's item and taps the menu entry of that label. */
    private void menuAction(RecyclerView list, String text, String label) throws InterruptedException {
        // Waits until the item is on screen. performLongClick must then report the press as
        // handled.
        await(() -> itemOf(list, text) != null);
        assertTrue(itemOf(list, text).performLongClick());
        // The menu is the application's most recent popup. Idling 100 ms lets its action list lay
        // out, so its children exist.
        PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView actions = menu.getContentView().findViewById(R.id.rv_content);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView name = actions.getChildAt(i).findViewById(R.id.tv_pop_func);
            labels.add(name.getText().toString());
            // contentEquals compares characters with the shown CharSequence, whatever its concrete
            // type.
            if (label.contentEquals(name.getText())) {
                actions.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // No entry matched. The message lists every label that was shown, which tells what the
        // menu offered for that message.
        throw new AssertionError(label + " not in " + labels);
    }

    /**
     * Counts recorded backend requests whose text contains path, over everything recorded so far.
     * Tests that need to see one new request take a baseline first.
     */
    private static int requestCount(String path) {
        int count = 0;
        for (String r : com.meituan.like.android.common.AppStart.backend.requests()) {
            if (r.contains(path)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void voteAndPinReachTheBackend() throws Exception {
        // Delivered before the page opens, so the message arrives through the history query.
        IMServer.getInstance().deliverAsAgent(BANBAN_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "remember me"));
        ChatPageActivity activity = open(BANBAN_PUB, "8");
        // Agent type 8 gives a BanbanSessionPage, whose list is msgView.msgListView.
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        RecyclerView list = page.msgView.msgListView;
        await(() -> texts(page.getMessages()).contains("remember me"));
        // The delivered message is the newest, so it is last in the page's list.
        UIMessage message = page.getMessages().get(page.getMessages().size() - 1);

        // Tapping 喜欢 sends the vote request and marks the message liked.
        menuAction(list, "remember me", "喜欢");
        await(() -> requestCount("/app/v1/conversation/message/vote") > 0);
        assertTrue(message.isLike());
        assertTrue(requestCount("/app/v1/conversation/message/vote") > 0);

        // Tapping 记住 marks the message pinned at once. The pin request is sent later.
        menuAction(list, "remember me", "记住");
        assertTrue(message.isPined());
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS); // the request follows the menu's 1.2 s animation
        await(() -> requestCount("/app/v1/conversation/message/pin") > 0);
        assertTrue(requestCount("/app/v1/conversation/message/pin") > 0);
    }

    @Test
    public void readAloudSpeaksTheText() throws Exception {
        // Points the TTS client at a local server, and the speaker records what is played. The
        // finally block stops playback, the speaker and the server even when an assertion fails.
        com.meituan.ai.speech.standin.TtsStandInServer tts = new com.meituan.ai.speech.standin.TtsStandInServer();
        com.meituan.ai.speech.standin.Speaker speaker = new com.meituan.ai.speech.standin.Speaker();
        speaker.listen();
        try {
            com.meituan.ai.speech.tts.online.net.NetConstants.setBaseTTSUrl(tts.url());
            IMServer.getInstance().deliverAsAgent(BANBAN_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "早上好。"));
            ChatPageActivity activity = open(BANBAN_PUB, "8");
            BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
            await(() -> itemOf(page.msgView.msgListView, "早上好。") != null);
            assertEquals(0, speaker.played().length); // a reply from the history is not read by itself
            menuAction(page.msgView.msgListView, "早上好。", "听ta说");
            String heard = "";
            // Polls up to 500 times, with 20 ms of real sleep and one 16 ms frame per turn, until
            // the speaker has heard the whole text. That is at most about 10 s of real time.
            for (int i = 0; i < 500 && !heard.equals("早上好。"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                heard = speaker.heard();
            }
            assertEquals("早上好。", heard);
        } finally {
            com.meituan.like.android.im.manager.tts.TtsPlayManager.getInstance().stopPlay("test");
            speaker.close();
            tts.stop();
        }
    }

    @Test
    public void backtraceRemovesTheMessagesAfterItForGood() throws Exception {
        // Registers the agent with the backend before the page opens.
        com.meituan.like.android.common.AppStart.backend.addAgent(String.valueOf(AGENT_PUB), "a" + AGENT_PUB, "Agent");
        ChatPageActivity activity = open(AGENT_PUB, "1");
        SessionPage page = (SessionPage) activity.presenter;
        // the history query is over (an empty one): what follows is received while the page is open; whole replies
        // (not a streamed one still coming), as the menu refuses to roll back while the agent replies
        await(() -> ((com.sankuai.xm.imui.session.presenter.SessionPresenter) page.messagePresenter).queryComplete);
        // Each reply is delivered whole, and all three arrive while the page is open.
        for (String text : new String[]{"one", "two", "three"}) {
            deliverWholeReply(AGENT_PUB, text);
        }
        await(() -> texts(page.chatWidget.messageList).size() == 3);
        // 回溯 on the first of the three opens the confirm dialog. Agreeing then removes the two
        // later replies.
        menuAction(page.chatWidget.getHostView(), "one", "回溯");
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("BacktraceMenuDialog");
        confirm.getView().findViewById(R.id.common_agree).performClick();
        // Waiting for a single text shows that two and three have left the list. The rollback
        // request is checked next.
        await(() -> texts(page.chatWidget.messageList).size() == 1);
        assertEquals("[one]", texts(page.chatWidget.messageList).toString());
        assertTrue(requestCount("/app/v1/conversation/rollbackMsg") > 0);
        // the page opened again finds them neither on the device nor on the server
        activity.finish();
        // A new page on the same agent, once its history query completes, also shows only one.
        // IMServer keeps a single entry.
        SessionPage again = (SessionPage) open(AGENT_PUB, "1").presenter;
        await(() -> ((com.sankuai.xm.imui.session.presenter.SessionPresenter) again.messagePresenter).queryComplete);
        assertEquals("[one]", texts(again.chatWidget.messageList).toString());
        assertEquals(1, IMServer.getInstance().getPubConversation(AGENT_PUB, AppStart.UID).size());
    }

    @Test
    public void multiSelectTicksASecondMessageAndSharesBoth() throws Exception {
        IMServer.getInstance().deliverAsAgent(BANBAN_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "share this"));
        IMServer.getInstance().deliverAsAgent(BANBAN_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "and this"));
        ChatPageActivity activity = open(BANBAN_PUB, "8");
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        // 分享 enters selection mode with this message ticked and shows the share button.
        menuAction(page.msgView.msgListView, "share this", "分享");
        View share = activity.findViewById(R.id.menu_share);
        await(() -> share.isShown() && share.isEnabled());
        assertTrue(share.isEnabled());
        // the other message shows its checkbox in the selection mode, and a tap ticks it
        await(() -> itemOf(page.msgView.msgListView, "and this").checkBoxView != null
                && itemOf(page.msgView.msgListView, "and this").checkBoxView.isShown());
        itemOf(page.msgView.msgListView, "and this").checkBoxView.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(itemOf(page.msgView.msgListView, "share this").checkBoxView.isChecked());
        // The share intent carries sharingType 2 and both texts in list order, joined by a blank
        // line.
        share.performClick();
        Intent sharing = AcceptedStart.awaitStarted(SharingActivity.class);
        assertEquals("2", sharing.getData().getQueryParameter("sharingType"));
        assertEquals("share this\n\nand this", sharing.getData().getQueryParameter("description"));
        // The selection store still holds the messages after the sharing page has started.
        assertFalse(com.sankuai.xm.imui.session.manager.SelectedMessageStore.isEmpty());
    }

    @Test
    public void multiSelectOnTheOlderPageTicksOthersSharesThemAndEndsOnBack() throws Exception {
        for (String text : new String[]{"first", "second", "third"}) {
            deliverWholeReply(AGENT_PUB, text);
        }
        // Delivered before open, with agent type 2, so all three come from history.
        ChatPageActivity activity = open(AGENT_PUB, "2");
        SessionPage page = (SessionPage) activity.presenter;
        RecyclerView list = page.chatWidget.getHostView();
        menuAction(list, "first", "分享");
        TextView count = activity.findViewById(R.id.multi_select_quick_button);
        await(() -> count.isShown() && itemOf(list, "third").checkBoxView != null
                && itemOf(list, "third").checkBoxView.isShown());
        // The pressed message is ticked by the menu action itself.
        assertTrue(itemOf(list, "first").checkBoxView.isChecked());
        itemOf(list, "third").checkBoxView.performClick();
        // Ticking and then unticking second leaves first and third ticked, so the counter reads 2
        // of 50.
        itemOf(list, "second").checkBoxView.performClick();
        itemOf(list, "second").checkBoxView.performClick();
        await(() -> "点击选择以下消息（已选2/50）".contentEquals(count.getText()));
        activity.findViewById(R.id.menu_share).performClick();
        Intent sharing = AcceptedStart.awaitStarted(SharingActivity.class);
        // The description lists the ticked messages in list order and skips the unticked second.
        assertEquals("first\n\nthird", sharing.getData().getQueryParameter("description"));
        // Back leaves selection mode, and both checkboxes are hidden again.
        activity.onBackPressed();
        await(() -> !itemOf(list, "first").checkBoxView.isShown() && !itemOf(list, "third").checkBoxView.isShown());
    }

    @Test
    public void selectFollowingTicksFromTheMessageAtTheButtonToTheLast() throws Exception {
        for (String text : new String[]{"one", "two", "three"}) {
            IMServer.getInstance().deliverAsAgent(BANBAN_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", text));
        }
        ChatPageActivity activity = open(BANBAN_PUB, "8");
        RecyclerView list = ((BanbanSessionPage) activity.presenter).msgView.msgListView;
        // The menu is opened on the newest of the three messages.
        menuAction(list, "three", "分享");
        TextView quick = activity.findViewById(R.id.multi_select_quick_button);
        await(() -> quick.isShown());
        // the list is short, so all below the page's header is ticked: the greeting and the three messages
        quick.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The oldest message is ticked too, although the menu was opened on the newest.
        assertTrue(itemOf(list, "one").checkBoxView.isChecked());
        assertEquals("点击选择以下消息（已选4/50）", quick.getText().toString());
    }

    /**
     * Sends text as an agent reply whose extension, a JSON string, sets msgSequenceType 2. These
     * tests use 2 for whole replies and 1 for a streamed reply still coming.
     */
    private static void deliverWholeReply(long pub, String text) throws Exception {
        IMServer.getInstance().deliverAsAgent(pub, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", text)
                .put("extension", new JSONObject().put("msgSequenceType", 2).toString()));
    }

    @Test
    public void regenerateBringsTheAgentsNewReplyToTheUsersMessage() throws Exception {
        com.meituan.like.android.common.AppStart.backend.addAgent(String.valueOf(BANBAN_PUB), "a" + BANBAN_PUB, "Banban");
        ChatPageActivity activity = open(BANBAN_PUB, "8");
        BanbanSessionPage page = (BanbanSessionPage) activity.presenter;
        ((com.sankuai.xm.imui.common.panel.plugin.banban.BanbanTextInputPlugin) activity.findViewById(R.id.input_plugin))
                .getEditText().setText("明天去哪玩");
        // Sends the typed text. The wait below ends once IMServer has stored it.
        activity.findViewById(R.id.send_plugin).performClick();
        await(() -> !IMServer.getInstance().getPubConversation(BANBAN_PUB, AppStart.UID).isEmpty());
        // The reply is delivered only after the user's message is on the server, so the list holds
        // the user's text first and then the reply.
        deliverWholeReply(BANBAN_PUB, "first answer");
        await(() -> itemOf(page.msgView.msgListView, "first answer") != null);
        // sendRetryMessage on the agent's reply asks the backend for a new take. The expected text
        // is the one the backend builds from the user's message.
        itemOf(page.msgView.msgListView, "first answer").sendRetryMessage();
        String regenerated = "关于“明天去哪玩”，换个说法（第2版）";
        await(() -> texts(page.getMessages()).contains(regenerated));
        // first answer stays in place, and the new take is appended after it.
        assertEquals("[明天去哪玩, first answer, " + regenerated + "]", texts(page.getMessages()).toString());
        // the new reply keeps the earlier take as its history
        String extension = page.getMessages().get(page.getMessages().size() - 1).getRawMsg().getExtension();
        // historyMsgList is itself a JSON string inside the extension, holding the earlier take's
        // content.
        assertEquals("[{\"content\":\"first answer\"}]", new JSONObject(extension).getString("historyMsgList"));
    }

    @Test
    public void rewrittenReplyGoesToTheBackendAndComesBackAsTheAgentsReply() throws Exception {
        com.meituan.like.android.common.AppStart.backend.addAgent(String.valueOf(AGENT_PUB), "a" + AGENT_PUB, "Agent");
        deliverWholeReply(AGENT_PUB, "draft answer");
        ChatPageActivity activity = open(AGENT_PUB, "1");
        SessionPage page = (SessionPage) activity.presenter;
        await(() -> itemOf(page.chatWidget.getHostView(), "draft answer") != null);
        ((com.sankuai.xm.imui.session.view.message.TextMsgItemView) itemOf(page.chatWidget.getHostView(), "draft answer")).openRewrite();
        // Idling 300 ms lets the rewrite dialog opened above attach before it is looked up by tag.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        com.sankuai.xm.imui.session.view.resend.RewriteDialogFragment dialog = (com.sankuai.xm.imui.session.view.resend.RewriteDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("IMBase_Rewrite");
        // The edit box starts out holding the reply's text.
        assertEquals("draft answer", dialog.editText.getText().toString());
        dialog.editText.setText("better answer");
        dialog.editText.getRootView().findViewById(R.id.rewrite_send_end).performClick();
        // The rewritten text comes back as a new agent message after the draft, which stays. The
        // dialog is then dismissed.
        await(() -> texts(page.chatWidget.messageList).contains("better answer"));
        assertEquals("[draft answer, better answer]", texts(page.chatWidget.messageList).toString());
        await(() -> !dialog.isAdded());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void suggestedRepliesComeFromTheBackendAndAPickedOneIsSent() throws Exception {
        com.meituan.like.android.common.AppStart.backend.addAgent(String.valueOf(AGENT_PUB), "a" + AGENT_PUB, "Agent");
        deliverWholeReply(AGENT_PUB, "你喜欢看电影吗？我最近看了一部好片。");
        ChatPageActivity activity = open(AGENT_PUB, "1");
        SessionPage page = (SessionPage) activity.presenter;
        // The one reply from history is listed before the plugin is opened.
        await(() -> texts(page.chatWidget.messageList).size() == 1);
        com.sankuai.xm.imui.common.panel.plugin.AfflatusPlugin plugin =
                page.sendPanel.getSendPanelPlugin(com.sankuai.xm.imui.common.panel.plugin.AfflatusPlugin.class);
        plugin.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView options = plugin.getOptionView().findViewById(R.id.rv_afflatus);
        // Two options come back, and each quotes one of the reply's two sentences.
        await(() -> options.getChildCount() == 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            shown.add(((TextView) options.getChildAt(i)).getText().toString());
        }
        assertEquals("[“你喜欢看电影吗”，能再多说说吗？, “我最近看了一部好片”，能再多说说吗？]", shown.toString());

        // Picking the second option sends it. It shows as the second text in the list and as the
        // last entry IMServer stores.
        options.getChildAt(1).performClick();
        await(() -> texts(page.chatWidget.messageList).size() == 2);
        assertEquals("“我最近看了一部好片”，能再多说说吗？", texts(page.chatWidget.messageList).get(1));
        List<JSONObject> stored = IMServer.getInstance().getPubConversation(AGENT_PUB, AppStart.UID);
        assertEquals("“我最近看了一部好片”，能再多说说吗？", stored.get(stored.size() - 1).optString("text"));
    }

    @Test
    public void backtraceIsRefusedWhileTheAgentIsStillReplying() throws Exception {
        deliverWholeReply(AGENT_PUB, "done");
        // a streamed reply whose last part has not come yet
        IMServer.getInstance().deliverAsAgent(AGENT_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "still typing")
                .put("extension", new JSONObject().put("msgSequenceType", 1).toString()));
        ChatPageActivity activity = open(AGENT_PUB, "1");
        SessionPage page = (SessionPage) activity.presenter;
        await(() -> texts(page.chatWidget.messageList).size() == 2);
        // Baseline of rollback requests, so the last check can show that none was added.
        int rollbacks = requestCount("/app/v1/conversation/rollbackMsg");
        menuAction(page.chatWidget.getHostView(), "done", "回溯");
        // among the toasts shown: the page also reads the unread replies aloud, and without a TTS server here
        // that ends in a playback-failure toast at any time
        List<String> toasts = new ArrayList<>();
        // Reads only toasts whose view contains the app's toast text view.
        for (android.widget.Toast toast : Shadows.shadowOf(app).getShownToasts()) {
            if (toast.getView() != null && toast.getView().findViewById(R.id.kl_toast_text) != null) {
                toasts.add(((TextView) toast.getView().findViewById(R.id.kl_toast_text)).getText().toString());
            }
        }
        assertTrue(toasts.toString(), toasts.contains("回复消息中，不能回溯哦"));
        // The action is refused: no confirm dialog, both messages still listed, and no rollback
        // request sent.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BacktraceMenuDialog") == null);
        assertEquals("[done, still typing]", texts(page.chatWidget.messageList).toString());
        assertEquals(rollbacks, requestCount("/app/v1/conversation/rollbackMsg"));
    }

    @Test
    public void noSuggestedRepliesShowTheRetry() throws Exception {
        com.meituan.like.android.common.AppStart.backend.addAgent(String.valueOf(AGENT_PUB), "a" + AGENT_PUB, "Agent");
        ChatPageActivity activity = open(AGENT_PUB, "1");
        SessionPage page = (SessionPage) activity.presenter;
        com.sankuai.xm.imui.common.panel.plugin.AfflatusPlugin plugin =
                page.sendPanel.getSendPanelPlugin(com.sankuai.xm.imui.common.panel.plugin.AfflatusPlugin.class);
        // No message exists in this session. Tapping the plugin makes exactly one suggestion
        // request and ends in the error view.
        int asked = requestCount("/app/v1/agent/inspirational/reply");
        plugin.performClick();
        View error = plugin.getOptionView().findViewById(R.id.ll_error_container);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(asked + 1, requestCount("/app/v1/agent/inspirational/reply"));
    }

    @Test
    public void replyPickedInTheHistoryDialogBecomesTheAgentsReply() throws Exception {
        com.meituan.like.android.common.AppStart.backend.addAgent(String.valueOf(AGENT_PUB), "a" + AGENT_PUB, "Agent");
        // The reply's extension lists one earlier take, second take, in historyMsgList.
        IMServer.getInstance().deliverAsAgent(AGENT_PUB, AppStart.UID, CHANNEL, 1, new JSONObject().put("text", "first take")
                .put("extension", new JSONObject().put("msgSequenceType", 2)
                        .put("historyMsgList", "[{\"content\":\"second take\"}]").toString()));
        ChatPageActivity activity = open(AGENT_PUB, "1");
        SessionPage page = (SessionPage) activity.presenter;
        await(() -> itemOf(page.chatWidget.getHostView(), "first take") != null);
        com.sankuai.xm.imui.session.view.message.TextMsgItemView item =
                (com.sankuai.xm.imui.session.view.message.TextMsgItemView) itemOf(page.chatWidget.getHostView(), "first take");
        // openHistory is given the takes read from the message's extension. Idling 300 ms lets the
        // History dialog attach.
        item.openHistory(item.getHistoryMsgFromNewMessage());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        com.sankuai.xm.imui.session.view.resend.ResendDialogFragment dialog = (com.sankuai.xm.imui.session.view.resend.ResendDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("History");
        RecyclerView takes = dialog.getDialog().findViewById(R.id.resend_recycle);
        // frames are paused in these tests: the sheet's list is laid out by hand
        takes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        takes.layout(0, 0, 1080, takes.getMeasuredHeight());
        // Position 1 is picked, then the dialog's send button is tapped. The picked take then
        // appears after first take.
        takes.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.getDialog().findViewById(R.id.resend_send).performClick();
        await(() -> texts(page.chatWidget.messageList).contains("second take"));
        assertEquals("[first take, second take]", texts(page.chatWidget.messageList).toString());
    }
}
