package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMClientTest {
    private com.meituan.passport.pojo.User user;
    private long uid;
    private String token;
    private static final long PUB = 5005;
    private static final short CHANNEL = 1061;

    private IMClient client;
    private com.meituan.like.android.MainApplication app;
    private SessionId agent;

    @Before
    public void setUp() {
        app = com.sankuai.xm.app.AppStart.start();
        user = com.sankuai.xm.app.AppStart.signIn();
        uid = user.id;
        token = user.token;
        client = IMClient.getInstance();
        agent = SessionId.obtain(PUB, 0L, 3, (short) 0, CHANNEL);
    }

    @After
    public void tearDown() {
        client.logoff();
        com.sankuai.xm.im.cache.DBProxy.getInstance().close();
    }

    private static class Events extends com.meituan.like.android.common.api.IMConnectListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onConnected(long uid, String a, String b, String c) {
            seen.add("connected:" + uid);
        }

        @Override
        public void onLogoff(boolean passive) {
            seen.add("logoff");
        }

        @Override
        public void onAuthError(int code) {
            seen.add("authError:" + code);
        }
    }

    private void connect() {
        client.connect(String.valueOf(uid), token);
        assertEquals(ConnectionState.CONNECTED, client.getConnectionStatus());
    }

    @Test
    public void connectLogoffAndReconnectLikeTheApp() {
        final Events events = new Events();
        client.addConnectListener(events);
        connect();
        // a sign-in arms the app's one-shot reconnect (MainApplication.connectListener) and logs
        // the IM off; the listener connects again with the signed-in uid and token
        com.sankuai.xm.app.AppStart.login(app);
        assertEquals(ConnectionState.CONNECTED, client.getConnectionStatus());
        assertEquals("[connected:" + uid + ", logoff, connected:" + uid + "]", events.seen.toString());
        assertEquals(uid, client.getUid());
        client.removeConnectListener(events);
    }

    @Test
    public void onlyATokenTheSignInIssuedAndKeepsConnects() throws Exception {
        Events events = new Events();
        client.addConnectListener(events);
        client.connect(String.valueOf(uid), "stolen");
        assertEquals(ConnectionState.AUTH_FAILURE, client.getConnectionStatus());
        assertTrue(events.seen.toString(), events.seen.get(0).startsWith("authError:"));
        client.removeConnectListener(events);
        // a uid the sign-in issued no token to
        client.connect("99887", "made-up");
        assertEquals(ConnectionState.AUTH_FAILURE, client.getConnectionStatus());
        // the token of a user who logged out
        com.meituan.passport.UserCenter.getInstance(app).loginSuccess(user, 200);
        com.meituan.passport.UserCenter.getInstance(app).positiveLogout();
        com.meituan.like.android.common.AppStart.await(() -> !com.meituan.like.android.common.AppStart.signIn.isTokenValid(token));
        client.connect(String.valueOf(uid), token);
        assertEquals(ConnectionState.AUTH_FAILURE, client.getConnectionStatus());
    }

    private static class SendResult implements IMClient.SendMessageCallback {
        IMMessage success;
        int failure;

        @Override
        public void onSuccess(IMMessage msg) {
            success = msg;
        }

        @Override
        public void onFailure(IMMessage msg, int code) {
            failure = code;
        }
    }

    @Test
    public void sendTextAndImageToAgent() throws Exception {
        connect();
        TextMessage text = new TextMessage();
        text.setText("hello agent");
        text.setCategory(3);
        text.setChatId(PUB);
        text.setChannel(CHANNEL);
        SendResult r = new SendResult();
        assertEquals(0, client.sendMessage(text, false, r));
        assertNotNull(r.success);
        assertEquals(5, text.getMsgStatus());
        assertTrue(text.getMsgId() > 0);

        File file = new File(client.getImageCachePath(), "p.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ImageMessage image = new ImageMessage();
        image.setPath(file.getAbsolutePath());
        image.setCategory(3);
        image.setChatId(PUB);
        image.setChannel(CHANNEL);
        SendResult r2 = new SendResult();
        assertEquals(0, client.sendMessage(image, false, r2));
        assertEquals(5, image.getMsgStatus());

        List<JSONObject> stored = IMServer.getInstance().getPubConversation(PUB, uid);
        assertEquals(2, stored.size());
        assertEquals("hello agent", stored.get(0).getString("text"));
        assertEquals(4, stored.get(1).getInt("msgType"));
    }

    @Test
    public void sendErrorsAreReported() {
        TextMessage text = new TextMessage();
        text.setText("x");
        text.setCategory(3);
        text.setChatId(PUB);
        client.setUid(0);
        SendResult r = new SendResult();
        assertEquals(10007, client.sendMessage(text, false, r));
        assertEquals(10007, r.failure);
        connect();
        text.setText("   ");
        assertEquals(10001, client.sendMessage(text, false, new SendResult()));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5001; i++) {
            sb.append('a');
        }
        text.setText(sb.toString());
        assertEquals(10002, client.sendMessage(text, false, new SendResult()));
        assertEquals(4, text.getMsgStatus());
    }

    @Test
    public void receiveFromAgentUpdatesSession() throws Exception {
        connect();
        final List<IMMessage> received = new ArrayList<>();
        IMClient.ReceiveMessageListener l = new IMClient.ReceiveMessageListener() {
            @Override
            public void onReceived(List<IMMessage> messages, boolean isOffline) {
                received.addAll(messages);
            }
        };
        client.registerReceiveMessageListener(CHANNEL, l);
        IMServer.getInstance().deliverAsAgent(PUB, uid, CHANNEL, 1, new JSONObject().put("text", "hi there"));
        client.unregisterReceiveMessageListener(CHANNEL, l);
        assertEquals(1, received.size());
        assertEquals("hi there", ((TextMessage) received.get(0)).getText());
        SessionEntry entry = sessions().get(0);
        assertEquals(agent, entry.getSessionId());
        assertEquals(1, entry.getUnRead());
        assertEquals("hi there", ((TextMessage) entry.getIMMessage()).getText());
    }

    private List<SessionEntry> sessions() {
        final List<SessionEntry> out = new ArrayList<>();
        client.getSessionList(new IMClient.ResultCallback<List<SessionEntry>>() {
            @Override
            public void onResult(List<SessionEntry> result) {
                out.addAll(result);
            }
        });
        return out;
    }

    @Test
    public void readDeleteAndHistoryPages() throws Exception {
        connect();
        for (int i = 0; i < 5; i++) {
            IMServer.getInstance().deliverAsAgent(PUB, uid, CHANNEL, 1, new JSONObject().put("text", "m" + i));
        }
        assertEquals(5, sessions().get(0).getUnRead());
        List<SessionId> ids = new ArrayList<>();
        ids.add(agent);
        final String[] read = new String[1];
        client.z0(ids, new a_2<String>() {
            @Override
            public void onSuccess(String s) {
                read[0] = "ok";
            }

            @Override
            public void onFailure(int code, String reason) {
                read[0] = "fail";
            }
        });
        assertEquals("ok", read[0]);
        assertEquals(0, sessions().get(0).getUnRead());

        final List<IMMessage> page = new ArrayList<>();
        final boolean[] more = new boolean[1];
        HistoryController.HistoryMessageCallback cb = new HistoryController.HistoryMessageCallback() {
            @Override
            public void onSuccess(SessionId sessionId, List<IMMessage> messages, boolean hasMore) {
                page.clear();
                page.addAll(messages);
                more[0] = hasMore;
            }

            @Override
            public void onFailure(int code, String message) {
            }
        };
        client.queryHistoryMessages(agent, 0, 0, 2, false, cb);
        assertEquals("m4", ((TextMessage) page.get(0)).getText());
        assertTrue(more[0]);
        client.queryHistoryMessages(agent, page.get(1).getMsgId(), 0, 3, false, cb);
        assertEquals(3, page.size());
        assertEquals("m0", ((TextMessage) page.get(2)).getText());
        assertFalse(more[0]);

        final boolean[] deleted = new boolean[1];
        client.deleteSession(agent, true, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                deleted[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        assertTrue(deleted[0]);
        assertTrue(sessions().isEmpty());
    }
}
