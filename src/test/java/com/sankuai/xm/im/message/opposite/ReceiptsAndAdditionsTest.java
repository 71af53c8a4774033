/*
 * Checks three ways the IM client reacts to what IMServer sends for an agent session: a read made
 * on another device, an addition attached to an earlier message, and whether an agent's reply
 * counts as a read receipt. Each test signs in, connects, and then drives IMServer directly.
 * Results come from the local database, the addition cache, or listeners registered on the
 * channel.
 */
package com.sankuai.xm.im.message.opposite;

import static org.junit.Assert.assertEquals;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.MsgAdditionCache;
import com.sankuai.xm.im.message.api.MsgAdditionService;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.server.IMServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsAndAdditionsTest {
    private com.meituan.passport.pojo.User user;
    private long uid;
    private static final long PUB = 8008;
    private static final short CHANNEL = 1061;

    /**
     * The session every delivery here lands in, PUB on CHANNEL. unread() reads this session.
     */
    private final SessionId agent = SessionId.obtain(PUB, 0L, 3, (short) 0, CHANNEL);

    @Before
    public void setUp() {
        com.sankuai.xm.app.AppStart.start();
        user = com.sankuai.xm.app.AppStart.signIn();
        uid = user.id;
        IMClient.getInstance().connect(String.valueOf(uid), user.token);
    }

    @After
    public void tearDown() {
        IMClient.getInstance().logoff();
        DBProxy.getInstance().close();
    }

    /**
     * Reads the unread count of the local session. That session exists only after a message has
     * been delivered, so call this after a delivery.
     */
    private int unread() {
        return DBProxy.getInstance().getSession(agent).getUnRead();
    }

    @Test
    public void readOnAnotherDeviceClearsUnread() throws Exception {
        IMServer.getInstance().deliverAsAgent(PUB, uid, CHANNEL, 1, new JSONObject().put("text", "a"));
        IMServer.getInstance().deliverAsAgent(PUB, uid, CHANNEL, 1, new JSONObject().put("text", "b"));
        // Each delivered agent message adds one unread.
        assertEquals(2, unread());
        // A second connection for the same user. It only sends, and the packets it receives are
        // dropped.
        IMServer.Connection otherDevice = new IMServer.Connection() {
            @Override
            public void onPacket(short cmd, byte[] body) {
            }
        };
        // The connection authenticates with the same uid and token first. It then reads by the key
        // pub_<PUB>_<uid>, which is pub_8008_42 for uid 42.
        IMServer.getInstance().receive(otherDevice, IMServer.CMD_AUTH,
                new JSONObject().put("uid", uid).put("token", user.token).toString().getBytes(StandardCharsets.UTF_8));
        IMServer.getInstance().receive(otherDevice, IMServer.CMD_READ_SESSION,
                new JSONObject().put("keys", new JSONArray().put("pub_" + PUB + "_" + uid)).toString().getBytes(StandardCharsets.UTF_8));
        // Checked without waiting, so the read must reach the local session before receive
        // returns.
        assertEquals(0, unread());
    }

    @Test
    public void additionsAreStoredAndHeard() throws Exception {
        JSONObject msg = IMServer.getInstance().deliverAsAgent(PUB, uid, CHANNEL, 1, new JSONObject().put("text", "part 1"));
        final List<MsgAddition> heard = new ArrayList<>();
        MsgAdditionService.MsgAdditionListener l = new MsgAdditionService.MsgAdditionListener() {
            @Override
            public void onAdditionChange(int source, List<MsgAddition> additions) {
                heard.addAll(additions);
            }
        };
        // Registered after the message was delivered, so only the addition is heard.
        ServiceManager.getService(MsgAdditionService.class).registerListener(CHANNEL, l);
        // The addition targets the delivered message by its msgId.
        IMServer.getInstance().deliverAdditionAsAgent(PUB, uid, msg.getLong("msgId"), 1, "{\"imChunks\":[\"part 2\"]}");
        ServiceManager.getService(MsgAdditionService.class).unregisterListener(CHANNEL, l);
        assertEquals(1, heard.size());
        // The stored addition keeps the data exactly as sent, and it carries the uuid of the local
        // message it belongs to.
        MsgAddition stored = new MsgAdditionCache().getByMsgId(msg.getLong("msgId"));
        assertEquals("{\"imChunks\":[\"part 2\"]}", stored.getAdditionData());
        IMMessage local = DBProxy.getInstance().getMessageById(msg.getLong("msgId"));
        assertEquals(stored.getMsgUuid(), local.getMsgUuid());
    }

    @Test
    public void anAgentsReplyIsNoReadReceipt() throws Exception {
        final List<Long> readTimes = new ArrayList<>();
        // Collects receiveOppositeTime from each change. The config callback is not needed here.
        PubOppositeController.PubOppositeChangeListener l = new PubOppositeController.PubOppositeChangeListener() {
            @Override
            public void onOppositeChanged(SessionId sessionId, long receiveTime, long receiveOppositeTime) {
                readTimes.add(receiveOppositeTime);
            }

            @Override
            public void onOppositeConfigChanged() {
            }
        };
        IMClient.getInstance().registerPubOppositeChangeListener(CHANNEL, l);
        IMServer.getInstance().deliverAsAgent(PUB, uid, CHANNEL, 1, new JSONObject().put("text", "reply"));
        IMClient.getInstance().unregisterPubOppositeChangeListener(CHANNEL, l);
        // Exactly one change is heard, and its opposite time is 0.
        assertEquals("[0]", readTimes.toString());
    }
}
