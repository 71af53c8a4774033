/*
 * Exercises the TTSManager singleton once the app's start has set it up, with the TTS base URL
 * aimed at a TtsStandInServer and a Speaker catching what AudioTrack plays. Tasks use one fixed
 * config in which only the task type and a few fields change. Each task's events go through a
 * listener into a list that waitFor polls while idling the main looper. failureOf reads refusals
 * from only the events delivered before start returns. Teardown stops the manager, since the
 * singleton outlives each test.
 */
package com.meituan.ai.speech.fusetts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meituan.ai.speech.standin.Speaker;
import com.meituan.ai.speech.standin.TtsStandInServer;
import com.meituan.ai.speech.tts.base.config.ITTSEnvironment;
import com.meituan.ai.speech.tts.base.config.TTSSynthesisConfig;
import com.meituan.ai.speech.tts.base.event.TTSEvent;
import com.meituan.ai.speech.tts.online.net.NetConstants;
import com.meituan.like.android.im.manager.SpeechAppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FuseTtsManagerTest {
    private TtsStandInServer server;
    /**
     * Filled by task listeners from whatever thread reports. JUnit makes a new test object for
     * each test, so the list starts empty every time.
     */
    private final List<TTSEvent> events = new CopyOnWriteArrayList<>();
    private final Speaker speaker = new Speaker();

    @Before
    public void setUp() throws Exception {
        server = new TtsStandInServer();
        NetConstants.setBaseTTSUrl(server.url());
        speaker.listen();
        // the app's FuseTTSInitTask initialises the manager
        SpeechAppStart.start();
    }

    @After
    public void tearDown() {
        // Stops any task a test left running on the shared manager before the next test sets up.
        TTSManager.Companion.getInstance().stop();
        speaker.close();
        server.stop();
    }

    /**
     * The same pcm, 16000 Hz config with fixed keys, voice and synth mode "1" is used everywhere;
     * taskType is 0 in most tests and 1 in the restart test.
     */
    private static TTSSynthesisConfig config(int taskType) {
        TTSSynthesisConfig config = new TTSSynthesisConfig();
        config.setAppKey("app-key");
        config.setSecretKey("secret-key");
        config.setVoiceName("wenyu");
        config.setOutputAudioFormat("pcm");
        config.setSampleRate(16000);
        config.setSynthMode("1");
        config.setTaskType(taskType);
        return config;
    }

    /**
     * True once any gathered event has eventId code, checked up to 1000 times with a looper idle
     * and a 10 ms sleep each, about 10 s in all. Events are never cleared within a test, so an
     * event seen before this call also counts.
     */
    private boolean waitFor(int code) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (TTSEvent event : events) {
                if (event.eventId == code) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Event ids in arrival order, used as assertion messages.
     */
    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (TTSEvent event : events) {
            codes.add(event.eventId);
        }
        return codes;
    }

    @Test
    public void pauseResumeAndStopAreReported() throws Exception {
        StringBuilder text = new StringBuilder();
        // Thirty sentences, so playback can still be under way when pause, resume and stop follow.
        for (int i = 0; i < 30; i++) {
            text.append("这是一段比较长的文本。");
        }
        TTSManager manager = TTSManager.Companion.getInstance();
        manager.start(text.toString(), config(0), events::add);
        assertTrue(waitFor(TTSEvent.EVENT_PLAY_START));
        manager.pause();
        assertTrue(waitFor(TTSEvent.EVENT_PAUSE));
        manager.resume();
        assertTrue(waitFor(TTSEvent.EVENT_RESUME));
        manager.stop();
        assertTrue(codes().toString(), waitFor(TTSEvent.EVENT_STOPPED));
        manager.release();
    }

    @Test
    public void refusesTooLongTextBadSampleRateAndBadFormat() throws Exception {
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 601; i++) {
            longText.append('字');
        }
        assertEquals(605104, failureOf(longText.toString(), config(0)));
        TTSSynthesisConfig badRate = config(0);
        badRate.setSampleRate(22050);
        assertEquals(605106, failureOf("你好", badRate));
        TTSSynthesisConfig badFormat = config(0);
        badFormat.setOutputAudioFormat("wav");
        assertEquals(605106, failureOf("你好", badFormat));
        // None of the three refusals reached the server.
        assertEquals(0, server.synthesisCount.get());
    }

    @Test
    public void anMp3TaskThatCannotBePlayedFailsAndEnds() throws Exception {
        TTSSynthesisConfig mp3 = config(0);
        mp3.setOutputAudioFormat("mp3");
        TTSManager.Companion.getInstance().start("你好", mp3, events::add);
        assertTrue(codes().toString(), waitFor(TTSEvent.EVENT_FAILED));
        // the task has ended, so the next start is not refused as a repeated call
        assertEquals(0, failureOf("你好", config(0)));
    }

    @Test
    public void aSynthesisStartedRightAfterStoppingTheLastOneStillEnds() throws Exception {
        TTSManager manager = TTSManager.Companion.getInstance();
        AtomicBoolean restarted = new AtomicBoolean();
        // the first synthesis is stopped as its audio arrives, and the next one is started at once
        manager.start("这是第一段要合成的文本。", config(1), event -> {
            // compareAndSet lets only the first data event stop the task and start the next,
            // however many data events follow.
            if (event.eventId == TTSEvent.EVENT_SYNTHESIS_DATA && restarted.compareAndSet(false, true)) {
                manager.stop();
                // Only this second task reports into events, so the COMPLETED awaited below must
                // come from it.
                manager.start("第二段。", config(1), events::add);
            }
        });
        assertTrue(codes().toString(), waitFor(TTSEvent.EVENT_COMPLETED));
    }

    @Test
    public void ttsInitInitialisesTheManager() throws Exception {
        // The environment supplies app id 1 and a fixed uuid; init completion is reported as an
        // event on events.
        TTSInit.INSTANCE.initTTS(RuntimeEnvironment.getApplication(), new ITTSEnvironment() {
            @Override
            public int getAppId() {
                return 1;
            }

            @Override
            public String getUUID() {
                return "uuid";
            }
        }, events::add);
        assertTrue(codes().toString(), waitFor(TTSEvent.EVENT_INIT_COMPLETE));
    }

    /**
     * Returns the errorCode of the first EVENT_FAILED among the events delivered before start
     * returns, or 0 if there is none. The plain list is read right after start, so only refusals
     * made inside start show up; a 0 means start accepted the task or reports later.
     */
    private int failureOf(String text, TTSSynthesisConfig config) {
        List<TTSEvent> result = new ArrayList<>();
        TTSManager.Companion.getInstance().start(text, config, result::add);
        for (TTSEvent event : result) {
            if (event.eventId == TTSEvent.EVENT_FAILED) {
                return event.errorCode;
            }
        }
        return 0;
    }
}
