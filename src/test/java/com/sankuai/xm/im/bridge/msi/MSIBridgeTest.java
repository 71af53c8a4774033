/*
 * Runs the IM bridge the mini-program page uses, end to end: a signed-in IMClient connected to
 * IMServer, a WowMSCActivity container opened on the friend-list URL, and an MSIBridge called
 * directly with a context built around that container's MSI dispatcher. Events registered through
 * the dispatcher reach a listener that keeps only dxsdk.messages payloads, so a test can count
 * what the page would hear. Each bridge call answers into a small holder that keeps the success
 * value or the failure code. setUp connects the client before it opens the container, and tearDown
 * closes the container before it logs off and closes the database.
 */
package com.sankuai.xm.im.bridge.msi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.like.android.common.msc.MSCHelper;
import com.meituan.like.android.common.msc.WowMSCActivity;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.dxsdk.base.GetMessagesParam;
import com.meituan.msi.dxsdk.base.GetMessagesResponse;
import com.meituan.msi.dxsdk.base.GetSessionListParam;
import com.meituan.msi.dxsdk.base.GetSessionListResponse;
import com.meituan.msi.dxsdk.base.GetSessionListUnreadCountParam;
import com.meituan.msi.dxsdk.base.GetSessionListUnreadCountResponse;
import com.meituan.msi.dxsdk.base.ReadSessionParam;
import com.meituan.msi.dxsdk.base.RegisterDXSDKEventResponse;
import com.meituan.msi.dxsdk.base.SendMessageParam;
import com.meituan.msi.dxsdk.base.SendMessageResponse;
import com.meituan.msi.dxsdk.base.UnregisterDXSDKEventParam;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.dispather.MsiDispatcher;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MSIBridgeTest {
    /**
     * Set in setUp from the signed-in user. It is the receiver in every delivery and the owner in
     * every conversation lookup.
     */
    private long uid;
    /**
     * Agent id used as the sender in IMServer deliveries and as the first part of the session id
     * that sessionJson builds. Sent, read and queried sessions therefore all name one
     * conversation.
     */
    private static final long PUB = 7007;

    /**
     * Called directly, not through the dispatcher. Only registerDXSDKEvent goes through
     * dispatcher.invoke, so its response comes back through the dispatcher's callback.
     */
    private final MSIBridge bridge = new MSIBridge();
    /**
     * The mini-program container the page is open in; the page hears the IM events through its
     * dispatcher.
     */
    private ActivityController<WowMSCActivity> container;
    /**
     * Read from the container in setUp. The listener is added to it and context wraps it, so
     * bridge calls and registered events share one dispatcher.
     */
    private MsiDispatcher dispatcher;
    private MsiApiContext context;
    /**
     * Payloads of dxsdk.messages events, in arrival order. A copy-on-write list lets await read it
     * while the listener appends.
     */
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /**
     * Keeps only events with scope dxsdk and name dxsdk.messages, cast to JsonObject. Other events
     * the container dispatches are dropped, so events.size() counts message pushes alone.
     */
    private final EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(String scope, String name, Object data) {
            if ("dxsdk".equals(scope) && "dxsdk.messages".equals(name)) {
                events.add((JsonObject) data);
            }
        }
    };

    /**
     * Records what a bridge call answered. value is set on success and left alone on failure; code
     * is set on failure and stays 0 on success. A holder can be reused, as unread is, and the
     * second success then replaces the first value.
     */
    private static class Result<T> implements ApiCallback<T> {
        T value;
        int code;

        @Override
        public void onSuccess(T response) {
            value = response;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
        }
    }

    @Before
    public void setUp() {
        // start runs before signIn. The returned user supplies both the uid and the token the
        // client connects with.
        com.sankuai.xm.app.AppStart.start();
        com.meituan.passport.pojo.User user = com.sankuai.xm.app.AppStart.signIn();
        uid = user.id;
        IMClient.getInstance().connect(String.valueOf(uid), user.token);
        // setup() takes the container through its lifecycle, so the lifecycle handler and its
        // dispatcher exist before they are read below.
        container = Robolectric.buildActivity(WowMSCActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(MSCHelper.buildFriendListUrl()))).setup();
        dispatcher = container.get().getLifecycleHandler().getMsiDispatcher();
        // The listener is added before any test registers for events, so no push sent after
        // registration goes unseen.
        dispatcher.addEventListener(eventListener);
        // The context carries this container's dispatcher, which ties bridge calls to the page
        // whose listener records events.
        context = new MsiApiContext(new ApiBean(null, dispatcher, null));
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy before the client logs off. The
        // database proxy is closed last.
        container.pause().stop().destroy();
        IMClient.getInstance().logoff();
        DBProxy.getInstance().close();
    }

    /**
     * getAsJsonObject throws IllegalStateException when the text is valid JSON but not an object.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Builds a new JsonObject on each call, so every param gets its own copy. It serializes the
     * SessionId for PUB on channel 1061, which matches the deliverAsAgent calls that use the same
     * PUB and channel.
     */
    private JsonObject sessionJson() {
        return json(SessionId.obtain(PUB, 0L, 3, (short) 0, (short) 1061).serialize());
    }

    @Test
    public void callsAnswerFromTheSdkAndEventsReachTheContainer() throws Exception {
        // the page registers through its container's MSI dispatcher
        ApiResponse<?>[] registered = new ApiResponse<?>[1];
        // The one-slot array lets the lambda hand back its response. Reading registered[0] right
        // after invoke depends on the callback running before invoke returns; otherwise the next
        // line throws a NullPointerException.
        dispatcher.invoke("dxsdk", "registerDXSDKEvent", "{\"action\":\"dxsdk.messages\",\"channelId\":1061}",
                response -> registered[0] = response);
        // The registration id is kept for the unregister call at the end of the test.
        String idIMEvent = ((RegisterDXSDKEventResponse) registered[0].data).idIMEvent;
        assertNotNull(idIMEvent);

        IMServer.getInstance().deliverAsAgent(PUB, uid, (short) 1061, 1, new JSONObject().put("text", "hello"));
        // Blocks until the listener has seen the push. Exactly one event is then expected, for the
        // single message.
        com.meituan.like.android.common.AppStart.await(() -> !events.isEmpty());
        assertEquals(1, events.size());
        JsonObject detail = events.get(0).getAsJsonObject("detail");
        assertEquals("hello", detail.getAsJsonArray("messages").get(0).getAsJsonObject().get("text").getAsString());

        // The count is 1 here: the hello message delivered above, not yet read.
        Result<GetSessionListUnreadCountResponse> unread = new Result<>();
        bridge.getSessionListUnreadCount(context, new GetSessionListUnreadCountParam(), unread);
        assertEquals(1, unread.value.unreadCount);

        SendMessageParam send = new SendMessageParam();
        send.sessionId = sessionJson();
        send.message = json("{\"msgType\":1,\"text\":\"hi agent\"}");
        Result<SendMessageResponse> sent = new Result<>();
        // The sent message reports status 5. The server conversation then holds hello at index 0
        // and the user's text at index 1.
        bridge.sendMessage(context, send, sent);
        assertEquals(5, sent.value.message.get("msgStatus").getAsInt());
        assertEquals("hi agent", IMServer.getInstance().getPubConversation(PUB, uid).get(1).getString("text"));

        ReadSessionParam read = new ReadSessionParam();
        read.sessionIds = Collections.singletonList(sessionJson());
        // Reads the session named by the same JSON. The unread holder is reused, and the second
        // count replaces the first, going from 1 to 0.
        bridge.readSession(context, read, new Result<EmptyResponse>());
        bridge.getSessionListUnreadCount(context, new GetSessionListUnreadCountParam(), unread);
        assertEquals(0, unread.value.unreadCount);

        Result<GetSessionListResponse> sessions = new Result<>();
        // Both messages are in one session, so the list has a single entry.
        bridge.getSessionList(context, new GetSessionListParam(), sessions);
        assertEquals(1, sessions.value.sessions.size());

        GetMessagesParam get = new GetMessagesParam();
        get.sessionId = sessionJson();
        // With limit 1 only the newest message, hi agent, comes back. hello is older and is still
        // left, so hasMore is true.
        get.limit = 1;
        Result<GetMessagesResponse> page = new Result<>();
        bridge.getMessages(context, get, page);
        // the SDK answers a history query on the main thread, after the caller's turn
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, page.value.messages.size());
        assertEquals("hi agent", page.value.messages.get(0).get("text").getAsString());
        assertTrue(page.value.hasMore);

        UnregisterDXSDKEventParam unreg = new UnregisterDXSDKEventParam();
        unreg.action = "dxsdk.messages";
        unreg.channelId = 1061;
        unreg.idIMEvent = idIMEvent;
        // Unregisters with the same action and channel as the registration, plus its id. The later
        // again push therefore adds no event.
        bridge.unregisterDXSDKEvent(context, unreg, new Result<EmptyResponse>());
        IMServer.getInstance().deliverAsAgent(PUB, uid, (short) 1061, 1, new JSONObject().put("text", "again"));
        // Runs whatever the push posted to the main looper before the count is checked. The count
        // stays at the one event from hello.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
    }

    /** IMClient starts the SDK's data handler, which hands the records it does not consume to the data listeners. */
    @Test
    public void anAgentsDataRecordReachesThePage() throws Exception {
        // Registration is still needed for the listener to receive pushes. Its response is not
        // used here.
        dispatcher.invoke("dxsdk", "registerDXSDKEvent", "{\"action\":\"dxsdk.messages\",\"channelId\":1061}", response -> { });
        String payload = "{\"header\":{\"event\":\"notice\"}}";
        // The record is type 401 on channel 1061. Its message field is the payload, Base64-encoded
        // without line wraps.
        IMServer.getInstance().deliverDataAsAgent(PUB, uid, new JSONObject().put("type", 401).put("channel", 1061)
                .put("message", android.util.Base64.encodeToString(payload.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP)));
        com.meituan.like.android.common.AppStart.await(() -> !events.isEmpty());
        JsonObject record = events.get(0).getAsJsonObject("detail").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals(401, record.get("type").getAsInt());
        // The page gets message as a JSON array with one element per decoded byte. The payload is
        // ASCII, so its 29 characters give 29 elements.
        assertEquals(payload.length(), record.getAsJsonArray("message").size());
    }

    @Test
    public void sendWithoutSessionFails() {
        // No sessionId is set. The test expects onFail with code 10009 and no onSuccess, so value
        // stays null.
        SendMessageParam send = new SendMessageParam();
        send.message = json("{\"msgType\":1,\"text\":\"x\"}");
        Result<SendMessageResponse> sent = new Result<>();
        bridge.sendMessage(context, send, sent);
        assertEquals(10009, sent.code);
        assertFalse(sent.value != null);
    }
}
