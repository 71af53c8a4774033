package com.meituan.like.android.im.manager.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.meituan.ai.speech.standin.Speaker;
import com.meituan.ai.speech.standin.TtsStandInServer;
import com.meituan.ai.speech.tts.base.environment.TTSContext;
import com.meituan.ai.speech.tts.online.net.NetConstants;
import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.SessionPage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * An agent's reply arriving on the open chat page is read aloud through the speech part while the title's play
 * switch is on, and not once the user has turned it off.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsAutoPlayTest {
    /**
     * Listens before the app starts, and is closed after each test so the next one starts with
     * fresh output.
     */
    private final Speaker speaker = new Speaker();

    @After
    public void tearDown() {
        speaker.close();
    }

    private static boolean shows(SessionPage page, String text) {
        for (UIMessage message : page.getMessageList()) {
            if (message.getRawMsg() instanceof TextMessage && text.equals(((TextMessage) message.getRawMsg()).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAgentReplyIsAutoPlayedWhileTheSwitchIsOnAndNotWhenOff() throws Exception {
        TtsStandInServer server = new TtsStandInServer();
        NetConstants.setBaseTTSUrl(server.url());
        speaker.listen();
        MainApplication app = AcceptedStart.start();
        // the speech init tasks run after the start, on the app's init threads
        AcceptedStart.await(() -> TTSContext.INSTANCE.getContext() == app ? Boolean.TRUE : null);
        long uid = AcceptedStart.login("4601").id;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // Agent type is left unset here, and the test casts the presenter to SessionPage, so the
        // plain page is expected.
        AgentInfo agent = new AgentInfo();
        agent.pubId = "4602";
        agent.agentId = "a-4602";
        agent.name = "小禾";
        ChatPageActivity.launch(home.get(), agent, "test", null, false, null, 0, 0);
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, AcceptedStart.awaitStarted(ChatPageActivity.class)).setup().get();
        SessionPage page = (SessionPage) chat.presenter;

        String reply = "你好呀，今天过得怎么样？";
        IMServer.getInstance().deliverAsAgent(4602, uid, (short) 1061, 1, new JSONObject().put("text", reply));
        // synthesis and playing run on the speech part's threads
        for (int i = 0; i < 1500 && !speaker.heard().equals(reply); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(reply, speaker.heard());

        // The title bar's play icon toggles the switch; it was on, so one click turns it off.
        chat.findViewById(R.id.iv_voice_play_title).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(VoicePlayManager.getInstance().isPlayEnabled());
        // kept in the storage the mini-programs read too
        assertEquals("0", com.meituan.msi.MsiStorage.getString("isTTSOpen"));
        // The count is taken before the second reply, so any synthesis for it would raise the
        // number.
        int synthesised = server.synthesisCount.get();
        IMServer.getInstance().deliverAsAgent(4602, uid, (short) 1061, 1, new JSONObject().put("text", "这句不会被读出来。"));
        // After the reply shows, 500 ms more gives a synthesis time to start before the count is
        // compared.
        AcceptedStart.await(() -> shows(page, "这句不会被读出来。") ? Boolean.TRUE : null);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(synthesised, server.synthesisCount.get());
        // heard() accumulates all played text, as text + text in the read-aloud test shows, so an
        // unchanged value means nothing more was played.
        assertEquals(reply, speaker.heard());
        home.pause().stop().destroy();
        server.stop();
    }
}
