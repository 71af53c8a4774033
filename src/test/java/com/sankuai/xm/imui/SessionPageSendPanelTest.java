package com.sankuai.xm.imui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.SessionPage;
import com.sankuai.xm.app.AppStart;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.panel.SendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.AddPlugin;
import com.sankuai.xm.imui.common.panel.plugin.InputPlugin;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The older send panel (SendPanelView over DefaultSendPanelAdapter) in SessionPage, the page of a
 * non-banban agent, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPageSendPanelTest {
    private static final long PUB = 6006;

    @Test
    public void olderPanelSendsTypedText() throws Exception {
        MainApplication app = AppStart.start();
        AppStart.login(app);
        AgentInfo agent = new AgentInfo();
        agent.agentId = "a2";
        agent.pubId = String.valueOf(PUB);
        agent.name = "Agent";
        agent.agentType = "1";
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        ChatPageActivity activity = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent(app, ChatPageActivity.class).putExtra("AgentInfo", agent)).setup().get();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.presenter instanceof SessionPage);
        SessionPage page = (SessionPage) activity.presenter;

        SendPanelView panel = page.sendPanel;
        assertNotNull(panel.getSendPanelPlugin(AddPlugin.class));
        EditText input = panel.getSendPanelPlugin(InputPlugin.class).getEditText();
        input.setText("hi from the old panel");
        View send = activity.findViewById(R.id.send_plugin);
        send.performClick();
        for (int i = 0; i < 100 && page.getMessages().isEmpty(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        UIMessage last = page.getMessages().get(page.getMessages().size() - 1);
        assertEquals("hi from the old panel", ((TextMessage) last.getRawMsg()).getText());
        List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, AppStart.UID);
        assertEquals("hi from the old panel", stored.get(0).optString("text"));
    }
}
