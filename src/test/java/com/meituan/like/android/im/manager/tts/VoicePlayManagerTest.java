package com.meituan.like.android.im.manager.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.msi.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayManagerTest {

    @Test
    public void chatTitleSwitchTurnsReadAloudOffAndTheChoiceIsKept() {
        MainApplication app = AcceptedStart.start();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        AgentInfo agent = new AgentInfo();
        agent.pubId = "4501";
        agent.agentId = "a-4501";
        agent.name = "小鹿";
        ChatPageActivity.launch(home.get(), agent, "test", null, false, null, 0, 0);
        ChatPageActivity page = Robolectric.buildActivity(ChatPageActivity.class, AcceptedStart.awaitStarted(ChatPageActivity.class)).setup().get();
        assertTrue(VoicePlayManager.getInstance().isPlayEnabled());

        page.findViewById(R.id.iv_voice_play_title).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(VoicePlayManager.getInstance().isPlayEnabled());
        // kept in the storage the mini-programs read too
        assertEquals("0", c_2.a("isTTSOpen"));
        home.pause().stop().destroy();
    }
}
