/*
 * Drives a voice call end to end against the in-process IM server. openCall logs in, starts home
 * and opens the call, and it sets the shared fields app, uid and home that each test then uses to
 * deliver messages and to tear home down. Outgoing call signalling is read back from the server's
 * data records by lastSignal. The first test then injects the agent's "establish" answer as a data
 * message and checks the ack, the foreground service and the release sent on hang-up. The second
 * checks that back only opens a confirm dialog, and that the call ends after the confirm.
 */
package com.meituan.like.android.im.voicecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.util.Base64;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.dialog.ManualDialogFragment;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.sankuai.xm.server.IMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {

    /**
     * Walks the recorded data messages newest first, so when an event was sent more than once the
     * latest one wins. Each record's "message" is Base64 text of a UTF-8 JSON payload whose
     * header.event names the signal.
     */
    private static JSONObject lastSignal(String event) throws Exception {
        List<JSONObject> records = IMServer.getInstance().getDataRecords();
        for (int i = records.size() - 1; i >= 0; i--) {
            // getString and the JSONObject constructor throw JSONException on a record with no
            // "message", no header or text that is not JSON, which is why the method declares
            // throws Exception.
            JSONObject payload = new JSONObject(new String(Base64.decode(records.get(i).getString("message"), Base64.DEFAULT), StandardCharsets.UTF_8));
            if (event.equals(payload.getJSONObject("header").getString("event"))) {
                return payload;
            }
        }
        // Null means no record carries that event.
        return null;
    }

    /**
     * app, uid and home are set by openCall and read later by the tests for delivery and for
     * teardown.
     */
    private MainApplication app;
    private long uid;
    private ActivityController<HomeActivity> home;

    /** Logs the account in with the microphone granted, starts home and opens a call to the agent from it. */
    private ActivityController<VoiceCallActivity> openCall(String account, String pubId) throws Exception {
        app = AcceptedStart.start();
        // Clearing the server's records means lastSignal only sees signals from this call and not
        // from an earlier test in the same process.
        IMServer.getInstance().reset();
        uid = AcceptedStart.login(account).id;
        // The microphone is granted before the call page is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        AgentInfo agent = new AgentInfo();
        agent.pubId = pubId;
        agent.agentId = "a-" + pubId;
        agent.name = "夏夏";
        VoiceCallActivity.open(home.get(), agent, "", "chat");
        // open only requests the activity start; the started intent is taken back and run through
        // a full setup to get a live call page.
        return Robolectric.buildActivity(VoiceCallActivity.class, AcceptedStart.awaitStarted(VoiceCallActivity.class)).setup();
    }

    @Test
    public void callSignalsJoinsTheChannelRunsTheServiceAndHangsUp() throws Exception {
        ActivityController<VoiceCallActivity> call = openCall("3001", "8001");
        // The lambda cannot pass on lastSignal's checked exception, so it rethrows it wrapped in
        // IllegalStateException.
        JSONObject callSignal = AcceptedStart.await(() -> {
            try {
                return lastSignal("call");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("a-8001", callSignal.getJSONObject("body").getJSONObject("data").getString("agentId"));

        // the agent's side answers with the RTC session to join
        JSONObject establish = new JSONObject()
                .put("header", new JSONObject().put("event", "establish"))
                .put("body", new JSONObject().put("data", new JSONObject()
                        .put("sessionId", "rtc-1").put("appId", "app-1").put("agoraToken", "t-1")));
        // The reply reuses the message type the call signal went out with, or 401 if that record
        // has none.
        IMServer.getInstance().deliverDataAsAgent(8001, uid, new JSONObject()
                .put("type", callSignal.optInt("type", 401))
                .put("message", Base64.encodeToString(establish.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        JSONObject ack = AcceptedStart.await(() -> {
            try {
                return lastSignal("call_ack");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A status of 0 in call_ack is what this flow expects once the RTC session from
        // "establish" has been joined.
        assertEquals(0, ack.getJSONObject("body").getJSONObject("data").getInt("status"));
        Intent service = AcceptedStart.await(() -> shadowOf(app).getNextStartedService());
        assertEquals(VoiceCallForegroundService.class.getName(), service.getComponent().getClassName());

        call.get().findViewById(R.id.iv_ring_off).performClick();
        // Running the main looper 300 ms ahead lets delayed hang-up work post its release signal
        // and finish the page.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(lastSignal("release"));
        assertTrue(call.get().isFinishing());
        // home was built in openCall and is torn down here, so no activity lives into the next
        // test.
        home.pause().stop().destroy();
    }

    @Test
    public void backDuringACallAsksFirstAndHangsUpOnConfirm() throws Exception {
        VoiceCallActivity call = openCall("3002", "8002").get();

        // back only asks; the call ends, with its release signal, once the user confirms
        call.onBackPressed();
        // The looper is idled so the dialog fragment is committed and can be looked up by its tag.
        ShadowLooper.idleMainLooper();
        assertFalse(call.isFinishing());
        ManualDialogFragment confirm = (ManualDialogFragment) call.getSupportFragmentManager().findFragmentByTag("leaveChannelDialog");
        confirm.getView().findViewById(R.id.common_agree).performClick();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(lastSignal("release"));
        assertTrue(call.isFinishing());
        home.pause().stop().destroy();
    }
}
