/*
 * Exercises DataClient over a connected IM session for the signed-in test user. Setup starts the
 * app, signs in, connects IMClient with the user's uid and token, and registers one listener. That
 * listener collects received records and send result codes. Teardown reverses this, because these
 * client singletons outlive a single test. One test sends a call record to IMServer and has
 * IMServer deliver a reply back. The other checks that a send after logoff fails.
 */
package com.sankuai.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.server.IMServer;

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
public class DataClientTest {
    private long uid;
    /**
     * Filled by the listener; the tests read it right after each call with no wait.
     */
    private final List<DataRecord> received = new ArrayList<>();
    /**
     * Result codes from onSendMessageRes, in order, compared as a string such as "[0]".
     */
    private final List<Integer> sendCodes = new ArrayList<>();
    private final DataMessageProcessor.IDataMessageListener listener = new DataMessageProcessor.IDataMessageListener() {
        @Override
        public void onReceiveMessage(List<DataRecord> records, boolean isCache) {
            received.addAll(records);
        }

        @Override
        public void onSendMessageRes(int code, DataRecord record) {
            sendCodes.add(code);
        }
    };

    /**
     * Connecting comes before registering the listener, so connection events cannot show up in the
     * lists.
     */
    @Before
    public void setUp() {
        com.sankuai.xm.app.AppStart.start();
        com.meituan.passport.pojo.User user = com.sankuai.xm.app.AppStart.signIn();
        uid = user.id;
        IMClient.getInstance().connect(String.valueOf(uid), user.token);
        DataClient.getInstance().addDataMessageListener(listener);
    }

    /**
     * Removes the listener from the singleton DataClient, then logs off and closes the database so
     * the next test's setUp starts with no account.
     */
    @After
    public void tearDown() {
        DataClient.getInstance().removeDataMessageListener(listener);
        IMClient.getInstance().logoff();
        DBProxy.getInstance().close();
    }

    @Test
    public void voiceCallSignalsTravelBothWays() throws Exception {
        // built the way VoiceCallHelper builds a call message
        DataRecord call = new DataRecord();
        call.setMessage("{\"header\":{\"event\":\"call\"}}".getBytes(StandardCharsets.UTF_8));
        call.setChannel((short) 1061);
        call.setType(401);
        // A positive return means the send was accepted. The callback has already reported code 0
        // by the time sendMessage returns.
        assertTrue(DataClient.getInstance().sendMessage(call) > 0);
        assertEquals("[0]", sendCodes.toString());
        // The record IMServer stored carries the sender's uid, which must be the uid connected in
        // setUp.
        JSONObject atServer = IMServer.getInstance().getDataRecords().get(0);
        assertEquals(401, atServer.getInt("type"));
        assertEquals(uid, atServer.getLong("fromUid"));

        // The payload is Base64 with NO_WRAP, and the listener is expected to receive it decoded
        // back to the original bytes. The assertion follows immediately, so delivery reaches the
        // listener synchronously.
        IMServer.getInstance().deliverDataAsAgent(5005, uid, new JSONObject()
                .put("type", 401).put("channel", 1061)
                .put("message", android.util.Base64.encodeToString("{\"header\":{\"event\":\"ack\"}}".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP)));
        assertEquals(1, received.size());
        assertEquals("{\"header\":{\"event\":\"ack\"}}", new String(received.get(0).getMessage(), StandardCharsets.UTF_8));
        assertEquals(5005, received.get(0).getFromUid());
    }

    @Test
    public void sendWhileOfflineFails() {
        // Logging off before the send makes sendMessage return -1 and report 10007 through
        // onSendMessageRes.
        IMClient.getInstance().logoff();
        DataRecord call = new DataRecord();
        call.setMessage(new byte[]{1});
        assertEquals(-1, DataClient.getInstance().sendMessage(call));
        assertEquals("[10007]", sendCodes.toString());
    }
}
