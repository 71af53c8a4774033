/*
 * Calls the TTS API through an MSI dispatcher bound to a Robolectric activity, with synthesis
 * requests sent to a local server and a Speaker listening to what is played. call() invokes the
 * dispatcher and pumps the main looper until the response arrives. A listener collects the id of
 * each "onTTSStateEvent". The test waits for particular ids, because these events can still arrive
 * after ttsStart has answered.
 */
package com.meituan.ai.fusetts.msi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meituan.ai.speech.standin.Speaker;
import com.meituan.ai.speech.standin.TtsStandInServer;
import com.meituan.ai.speech.tts.online.net.NetConstants;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.dispather.ActivityDispatcher;
import com.meituan.msi.dispather.MsiDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speech_fuse_tts MSI API as a mini-program calls it through the MSI dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FuseTtsMsiApiTest {
    private TtsStandInServer server;
    private MsiDispatcher dispatcher;
    /**
     * A copy-on-write list, so the test can check contains while the listener is still adding
     * events.
     */
    private final List<Integer> stateEvents = new CopyOnWriteArrayList<>();
    private final Speaker speaker = new Speaker();

    @Before
    public void setUp() throws Exception {
        server = new TtsStandInServer();
        // Set before any call so every synthesis request goes to the local server.
        NetConstants.setBaseTTSUrl(server.url());
        speaker.listen();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher = ActivityDispatcher.of(activity);
        dispatcher.addEventListener((scope, name, data) -> {
            if ("onTTSStateEvent".equals(name)) {
                stateEvents.add(((TTSStateEventResponse) data).eventId);
            }
        });
    }

    @After
    public void tearDown() {
        speaker.close();
        server.stop();
    }

    private ApiResponse<?> call(String name, String params) throws InterruptedException {
        List<ApiResponse<?>> answers = new CopyOnWriteArrayList<>();
        dispatcher.invoke("default", name, params, answers::add);
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, because posted
        // main-thread work runs only when the test idles the looper. It returns null on timeout,
        // and otherwise only the first response.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.isEmpty() ? null : answers.get(0);
    }

    @Test
    public void initStartAndStop() throws Exception {
        // Code 0 is treated as success for every call.
        assertEquals(0, call("ttsInit", "{\"appId\":1,\"cacheByteLimit\":100}").code);
        String text = "欢迎使用语音播报";
        assertEquals(0, call("ttsStart", "{\"appKey\":\"app-key\",\"secretKey\":\"secret-key\",\"synthMode\":1,"
                + "\"text\":\"" + text + "\",\"sampleRate\":16000}").code);
        // Waits up to 1000 rounds for 311, after which the other listed ids are expected to have
        // been emitted already.
        for (int i = 0; i < 1000 && !stateEvents.contains(311); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(stateEvents.toString(), stateEvents.contains(311));
        assertTrue(stateEvents.containsAll(java.util.Arrays.asList(211, 411, 421, 422, 426)));
        // The listening Speaker must have heard exactly the text that was sent.
        assertEquals(text, speaker.heard());
        assertEquals(0, call("ttsStop", null).code);
        // One more idle delivers the stop event before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stateEvents.toString(), stateEvents.contains(212));
    }

    @Test
    public void offlineEngineFailsWithoutTheOfflineComponent() throws Exception {
        ApiResponse<?> answer = call("ttsInitOfflineEngine", "{}");
        // Without the offline component, the offline init answers with code 116 instead of 0.
        assertEquals(116, answer.code);
    }
}
