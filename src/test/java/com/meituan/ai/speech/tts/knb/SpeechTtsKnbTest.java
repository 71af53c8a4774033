/*
 * Drives the speechTTS KNB bridge methods as a web page would, after the app's start, through a
 * BridgeManager on a Robolectric activity. AuthClient and TtsClient are pointed at a
 * TtsStandInServer, and a Speaker captures what AudioTrack plays so the heard text can be compared
 * with the text sent. Every bridge answer is a JSON object in one list. codes and waitFor pick out
 * the errorCode values for one callbackId, which is the third argument of invoke. One test swaps
 * the TTS URL for a loopback HttpServer that cuts its stream short.
 */
package com.meituan.ai.speech.tts.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.meituan.ai.speech.standin.Speaker;
import com.meituan.ai.speech.standin.TtsStandInServer;
import com.meituan.ai.speech.tts.net.AuthClient;
import com.meituan.ai.speech.tts.net.TtsClient;
import com.meituan.like.android.im.manager.SpeechAppStart;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the app's start, a web page's speechTTS calls through the KNB bridge: the old online SDK fetches a token and the stream from the
 * TTS stand-in, and TTSPlayer plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTtsKnbTest {
    private TtsStandInServer server;
    private BridgeManager bridge;
    /**
     * Copy-on-write, since answers may be added while the test reads them.
     */
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private final Speaker speaker = new Speaker();

    @Before
    public void setUp() throws Exception {
        server = new TtsStandInServer();
        // Both URLs end in a slash. Each client's cached instance is reset to null whenever its
        // URL is set, and the dropping-stream test does the same for TtsClient.
        AuthClient.baseUrl = server.url() + "/";
        TtsClient.baseUrl = server.url() + "/";
        AuthClient.instance = null;
        TtsClient.instance = null;
        speaker.listen();
        SpeechAppStart.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // getCapture is given an empty body, and every bridge answer is added to answers.
        bridge = new BridgeManager(new CommonJsHost(page) {
            @Override
            public void getCapture(String captureData,
                    com.dianping.titans.js.jshandler.CaptureJsHandler.BitmapCallbackListener listener) {
            }
        }, answers::add);
    }

    @After
    public void tearDown() {
        // Stops any playback a test left running, under its own callbackId.
        bridge.invoke("speechTTS.stop", "{}", "stop");
        speaker.close();
        server.stop();
    }

    /**
     * The errorCode of each answer with this callbackId, in order; an answer without errorCode
     * gives 0 through optInt.
     */
    private List<Integer> codes(String callbackId) {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject answer : answers) {
            if (callbackId.equals(answer.optString("callbackId"))) {
                codes.add(answer.optInt("errorCode"));
            }
        }
        return codes;
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, about 10 s in
     * all.
     */
    private boolean waitFor(String callbackId, int code) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (codes(callbackId).contains(code)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * The text is pasted into the JSON as it is, so it must not hold quotes or backslashes. The
     * speed test edits the literal "speed":50 by string replacement.
     */
    private static String playArgs(String text) {
        return "{\"app_key\":\"app-key\",\"secret_key\":\"secret-key\",\"text\":\"" + text + "\",\"tts_params\":"
                + "{\"voice_name\":\"meifen\",\"speed\":50,\"volume\":50,\"sample_rate\":16000,\"audio_format\":\"pcm\"}}";
    }

    @Test
    public void initThenPlaySpeaksTheTextFromTheServer() throws Exception {
        bridge.invoke("speechTTS.init", "{\"app_key\":\"app-key\",\"secret_key\":\"secret-key\"}", "init");
        // Read with no wait, so init has answered before invoke returns, as the first entry in
        // answers.
        assertEquals("success", answers.get(0).optString("status"));
        String text = "网页里的这句话。";
        bridge.invoke("speechTTS.play", playArgs(text), "play");
        assertTrue(codes("play").toString(), waitFor("play", KnbEvent.EVENT_PLAY_END));
        assertTrue(codes("play").containsAll(java.util.Arrays.asList(KnbEvent.SUCCESS_TTS,
                KnbEvent.EVENT_PLAY_READY, KnbEvent.EVENT_PLAY_START)));
        // The played audio is decoded back to text, so the text must have come through synthesis
        // and playback intact.
        assertEquals(text, speaker.heard());
    }

    @Test
    public void pauseResumeAndStopReachThePlayer() throws Exception {
        bridge.invoke("speechTTS.init", "{\"app_key\":\"app-key\",\"secret_key\":\"secret-key\"}", "init");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            text.append("这是一段比较长的网页文本。");
        }
        bridge.invoke("speechTTS.play", playArgs(text.toString()), "play");
        assertTrue(codes("play").toString(), waitFor("play", KnbEvent.EVENT_PLAY_START));
        bridge.invoke("speechTTS.pause", "{}", "pause");
        assertTrue(codes("play").toString(), waitFor("play", KnbEvent.EVENT_PLAY_PAUSE));
        bridge.invoke("speechTTS.resume", "{}", "resume");
        // resume and stop are sent back to back. Each gets its own SUCCESS_TTS answer, and stop
        // ends the play callback with EVENT_PLAY_STOP.
        bridge.invoke("speechTTS.stop", "{}", "stop");
        assertTrue(codes("play").toString(), waitFor("play", KnbEvent.EVENT_PLAY_STOP));
        assertEquals(java.util.Arrays.asList(KnbEvent.SUCCESS_TTS, KnbEvent.SUCCESS_TTS),
                java.util.Arrays.asList(codes("resume").get(0), codes("stop").get(0)));
    }

    @Test
    public void aStreamCutOffMidwayIsReportedAsAFailure() throws Exception {
        // the TTS server sends the first audio bytes, then the connection drops
        HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dropping.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/pcm");
            // A response length of 0 makes HttpServer send a chunked body of unknown length.
            exchange.sendResponseHeaders(200, 0);
            // The flush pushes these 3200 bytes to the client before the connection drops.
            exchange.getResponseBody().write(new byte[3200]);
            exchange.getResponseBody().flush();
            // The exception thrown from the handler ends the exchange, so the client sees the
            // connection close after those bytes.
            throw new IOException("connection dropped");
        });
        dropping.start();
        try {
            TtsClient.baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + dropping.getAddress().getPort() + "/";
            TtsClient.instance = null;
            bridge.invoke("speechTTS.init", "{\"app_key\":\"app-key\",\"secret_key\":\"secret-key\"}", "init");
            bridge.invoke("speechTTS.play", playArgs("网页里的这句话。"), "play");
            assertTrue(codes("play").toString(), waitFor("play", KnbEvent.EVENT_PLAY_FAIL));
            // A failure must not also be reported as a normal end.
            assertFalse(codes("play").contains(KnbEvent.EVENT_PLAY_END));
        } finally {
            dropping.stop(0);
        }
    }

    @Test
    public void playWithASpeedOutOfRangeIsRefused() {
        bridge.invoke("speechTTS.init", "{\"app_key\":\"app-key\",\"secret_key\":\"secret-key\"}", "init");
        bridge.invoke("speechTTS.play", playArgs("你好").replace("\"speed\":50", "\"speed\":101"), "play");
        // The refusal comes back before invoke returns and is the only answer under play.
        assertEquals(java.util.Arrays.asList(-101), codes("play"));
        assertEquals(0, server.synthesisCount.get());
    }
}
