/*
 * Tests IMClient against IMServer after starting the app and signing a user in, with one case per
 * behaviour. Cases cover connecting and reconnecting across a passport login, rejected tokens,
 * send validation codes, session sync per channel, and history paging. Each test begins with a
 * fresh start, which logs off and resets the server. Teardown logs off and closes the database
 * because IMClient and DBProxy are process-wide.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMClientTest {
    private com.meituan.passport.pojo.User user;
    private long uid;
    private String token;
    /**
     * The peer uid used as sender and chat id in the messages below; 5005 is also the peer uid in
     * DataClientTest.
     */
    private static final long PUB = 5005;

    private IMClient client;
    private com.meituan.like.android.MainApplication app;

    @Before
    public void setUp() {
        app = com.sankuai.xm.app.AppStart.start();
        user = com.sankuai.xm.app.AppStart.signIn();
        uid = user.id;
        token = user.token;
        client = IMClient.getInstance();
    }

    @After
    public void tearDown() {
        client.logoff();
        com.sankuai.xm.im.cache.DBProxy.getInstance().close();
    }

    /**
     * Records connection events in arrival order, so assertions can compare the whole sequence as
     * one string.
     */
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

    /**
     * The state is asserted straight after connect, so the connection is expected to be settled by
     * the time connect returns.
     */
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
        // Exactly one logoff falls between the two connects, and both use the same uid.
        assertEquals("[connected:" + uid + ", logoff, connected:" + uid + "]", events.seen.toString());
        assertEquals(uid, client.getUid());
        client.removeConnectListener(events);
    }

    @Test
    public void onlyATokenTheSignInIssuedAndKeepsConnects() throws Exception {
        Events events = new Events();
        client.addConnectListener(events);
        // A token the sign-in never issued must end in AUTH_FAILURE, reported first to the
        // listener as authError.
        client.connect(String.valueOf(uid), "stolen");
        assertEquals(ConnectionState.AUTH_FAILURE, client.getConnectionStatus());
        assertTrue(events.seen.toString(), events.seen.get(0).startsWith("authError:"));
        // Removed here so the later connects in this test do not add more events.
        client.removeConnectListener(events);
        // a uid the sign-in issued no token to
        client.connect("99887", "made-up");
        assertEquals(ConnectionState.AUTH_FAILURE, client.getConnectionStatus());
        // the token of a user who logged out
        com.meituan.passport.UserCenter.getInstance(app).loginSuccess(user, 200);
        com.meituan.passport.UserCenter.getInstance(app).positiveLogout();
        // positiveLogout invalidates the token asynchronously, so the test waits until the sign-in
        // reports it invalid before connecting with it.
        com.meituan.like.android.common.AppStart.await(() -> !com.meituan.like.android.common.AppStart.signIn.isTokenValid(token));
        client.connect(String.valueOf(uid), token);
        assertEquals(ConnectionState.AUTH_FAILURE, client.getConnectionStatus());
    }

    /**
     * Holds the last success message and the last failure code. The code stays 0 until onFailure
     * is called.
     */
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
    public void sendErrorsAreReported() {
        TextMessage text = new TextMessage();
        text.setText("x");
        text.setCategory(3);
        text.setChatId(PUB);
        // With uid 0 the send fails with 10007, both as the return value and through onFailure.
        client.setUid(0);
        SendResult r = new SendResult();
        assertEquals(10007, client.sendMessage(text, false, r));
        assertEquals(10007, r.failure);
        connect();
        text.setText("   ");
        // After connecting, whitespace-only text returns 10001.
        assertEquals(10001, client.sendMessage(text, false, new SendResult()));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5001; i++) {
            sb.append('a');
        }
        text.setText(sb.toString());
        // A text of 5001 characters returns 10002 and leaves the message with status 4.
        assertEquals(10002, client.sendMessage(text, false, new SendResult()));
        assertEquals(4, text.getMsgStatus());
    }

    @Test
    public void sessionSyncTellsTheListenersOfEachChannel() throws Exception {
        connect();
        // Two messages from different senders on channels 1061 and 1062 create one session per
        // channel.
        com.sankuai.xm.server.IMServer.getInstance().deliverAsAgent(PUB, uid, (short) 1061, 1,
                new org.json.JSONObject().put("text", "a"));
        com.sankuai.xm.server.IMServer.getInstance().deliverAsAgent(PUB + 1, uid, (short) 1062, 1,
                new org.json.JSONObject().put("text", "b"));
        final List<String> heard = new ArrayList<>();
        short[] channels = {1061, 1062};
        IMClient.OnSessionChangeListener[] listeners = new IMClient.OnSessionChangeListener[channels.length];
        for (int i = 0; i < channels.length; i++) {
            final short channel = channels[i];
            listeners[i] = new IMClient.OnSessionChangeListener() {
                @Override
                public void onSessionChanged(List<com.sankuai.xm.im.session.entry.SessionEntry> sessions) {
                    for (com.sankuai.xm.im.session.entry.SessionEntry s : sessions) {
                        // Each entry pairs the listener's channel with the session's channel. A
                        // session reaching the wrong channel's listener would show up as a
                        // mismatched pair.
                        heard.add(channel + ":" + s.getSessionId().getChannel());
                    }
                }

                @Override
                public void onSessionDeleted(List<com.sankuai.xm.im.session.entry.SessionEntry> sessions) {
                }
            };
            client.registerSessionChangeListener(channel, listeners[i]);
        }
        // The test expects a channel argument of -1 to sync every channel, since both listeners
        // must hear their session.
        client.syncData(0, (short) -1);
        for (int i = 0; i < channels.length; i++) {
            client.unregisterSessionChangeListener(channels[i], listeners[i]);
        }
        // Sorted because the order in which channels are reported is not fixed.
        java.util.Collections.sort(heard);
        assertEquals("[1061:1061, 1062:1062]", heard.toString());
    }

    @Test
    public void historyPagesLeaveOutMessagesFromBeforeTheSessionStart() throws Exception {
        connect();
        // The returned JSON carries the message's server timestamp sts, which is used below as a
        // time bound.
        org.json.JSONObject old = com.sankuai.xm.server.IMServer.getInstance().deliverAsAgent(PUB, uid, (short) 1061, 1,
                new org.json.JSONObject().put("text", "old"));
        com.sankuai.xm.server.IMServer.getInstance().deliverAsAgent(PUB, uid, (short) 1061, 1,
                new org.json.JSONObject().put("text", "new"));
        final List<String> texts = new ArrayList<>();
        // Category 3 matches the category that sendErrorsAreReported sets for this peer. The old
        // message's sts is passed as the time bound with a page size of 20.
        client.queryHistoryMessages(com.sankuai.xm.im.session.SessionId.obtain(PUB, 0L, 3, (short) 0, (short) 1061),
                0, old.getLong("sts"), 20, false, new com.sankuai.xm.im.message.history.HistoryController.HistoryMessageCallback() {
                    @Override
                    public void onSuccess(com.sankuai.xm.im.session.SessionId sessionId, List<IMMessage> messages, boolean hasMore) {
                        for (IMMessage m : messages) {
                            texts.add(((TextMessage) m).getText());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        texts.add("failure:" + code);
                    }
                });
        // Only the later message comes back; the message at the bound itself is left out.
        assertEquals("[new]", texts.toString());
    }

}
