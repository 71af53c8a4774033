/*
 * Drives the message service directly and checks the effects through the push client's own state:
 * the stored token, the broadcasts the application sent and the duplicate check. The duplicate
 * check is asserted false before delivery and true after it, so the single onMessageReceived call
 * is what marks the message as seen.
 */
package com.dianping.honorpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.dianping.base.push.pushservice.PushManager2;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.hihonor.push.sdk.HonorPushDataMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Honor message service hands a new token and a pass-through data message to the push client, tagged with
 * the Honor channel (12); the message is then known, so a second delivery counts as a duplicate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DpHonorMessageServiceTest {

    @Test
    public void tokenAndPassThroughMessageReachThePushClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DpHonorMessageService service = Robolectric.setupService(DpHonorMessageService.class);

        service.onNewToken("honor-token");
        assertEquals("honor-token", PushChannelManager.getToken(app));

        // Proves the id is unknown before delivery, so the later true can only come from
        // onMessageReceived.
        assertFalse(PushManager2.getInstance(app).isDuplicate("m-1"));
        service.onMessageReceived(new HonorPushDataMsg(new JSONObject()
                .put("pushmsgid", "m-1").put("groupid", "g").put("passthrough", 1).toString()));

        Intent passThrough = null;
        // Keeps the last pass-through broadcast if there are several. If none was sent,
        // passThrough stays null and the parse below throws, failing the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PushUtils.ACTION_PASS_THROUGH.equals(intent.getAction())) {
                passThrough = intent;
            }
        }
        // The message travels as a JSON string extra: the original fields plus the channel number
        // added by the service.
        JSONObject delivered = new JSONObject(passThrough.getStringExtra("message"));
        assertEquals("m-1", delivered.getString("pushmsgid"));
        assertEquals(12, delivered.getInt("pushchannel"));
        assertTrue(PushManager2.getInstance(app).isDuplicate("m-1"));
    }
}
