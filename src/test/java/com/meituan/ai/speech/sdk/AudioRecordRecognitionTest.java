/*
 * Tests AudioRecordHelper against a SpeechRecognizer that setup builds, authorises, registers and
 * points at an AsrStandInServer. Recording goes through Robolectric's ShadowAudioRecord, whose
 * source the public microphone helper sets; AsrMsiApiTest uses that helper too, and teardown
 * clears the source again. Results reach the tests through a RecogCallback base whose methods all
 * do nothing, so each test overrides only the outcomes it watches.
 */
package com.meituan.ai.speech.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.meituan.ai.speech.base.net.data.RecogResult;
import com.meituan.ai.speech.base.sdk.AsrConfig;
import com.meituan.ai.speech.base.sdk.RecogCallback;
import com.meituan.ai.speech.sdk.helper.AudioRecordHelper;
import com.meituan.ai.speech.sdk.record.RecordConfig;
import com.meituan.ai.speech.standin.AsrStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordRecognitionTest {
    private AsrStandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AsrStandInServer();
        SpeechRecognizer.setServerUrl(server.url());
        app = RuntimeEnvironment.getApplication();
        // as the app's ASR init does: build, authorise and register the shared recognizer
        SpeechRecognizer recognizer = new SpeechRecognizer.Builder().setUUID("test-uuid").build(app);
        recognizer.appendAuthParams("app-key", "secret-key");
        recognizer.register(app, "test-uuid", "app-key");
        // Replaced in every setup, so no test sees the recognizer of an earlier one.
        SpeechRecognizer.instance = recognizer;
    }

    @After
    public void tearDown() {
        // Clearing the source keeps one test's microphone from feeding the next.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** The microphone hands out pcm once, then silence; drained counts down when it is all read. */
    public static void microphone(byte[] pcm, CountDownLatch drained) {
        // Counts samples handed out so far, not bytes; atomic because reads may come from a
        // recording thread.
        AtomicInteger position = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // a microphone delivers its samples in real time
                try {
                    // Sleeps as long as size samples last at 16000 a second; for example, 1600
                    // samples take 100 ms.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples and leaves position unchanged.
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    int p = position.getAndIncrement() * 2;
                    // Little-endian 16-bit: the low byte is masked to 0..255 and the high byte
                    // keeps its sign, so bytes 0x34, 0x12 give 0x1234 and 0x00, 0xFF give -256.
                    // Past the end, and for a lone trailing byte, the sample is 0.
                    data[offset + i] = p + 1 < pcm.length ? (short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8)) : 0;
                }
                // Counts down on every read at or past the end, and extra countDowns on a spent
                // latch do nothing. Empty pcm counts down on the very first read.
                if (position.get() * 2 >= pcm.length) {
                    drained.countDown();
                }
                return size;
            }
        });
    }

    @Test
    public void withoutRecordPermissionFailsBeforeRecording() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        RecordConfig recordConfig = new RecordConfig();
        recordConfig.setPrivacySceneToken("WowAndroid");
        AudioRecordHelper.Companion.getInstance().startListening(app, "app-key", new AsrConfig(), recordConfig, new Callback() {
            @Override
            public void failed(String s, int code, String message) {
                codes.add(code);
            }
        });
        // There is no wait first: the refusal must come back inside startListening, exactly once.
        assertEquals(1, codes.size());
        assertEquals(-102, (int) codes.get(0));
    }

    @Test
    public void aStartRightAfterAStopLetsTheFirstRecordingEnd() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Empty pcm, so the microphone yields only silence.
        microphone(new byte[0], new CountDownLatch(1));
        RecordConfig recordConfig = new RecordConfig();
        recordConfig.setPrivacySceneToken("WowAndroid");
        CountDownLatch firstEnded = new CountDownLatch(1);
        AudioRecordHelper helper = AudioRecordHelper.Companion.getInstance();
        helper.startListening(app, "app-key", new AsrConfig(), recordConfig, new Callback() {
            @Override
            public void failed(String sessionId, int code, String message) {
                firstEnded.countDown();
            }

            @Override
            public void success(String sessionId, RecogResult result) {
                firstEnded.countDown();
            }
        });
        // Lets the first recording get under way before it is stopped.
        Thread.sleep(300);
        helper.stopListening();
        // The second start comes right after the stop with an all no-op callback; only the first
        // callback's end is checked.
        helper.startListening(app, "app-key", new AsrConfig(), recordConfig, new Callback() {
        });
        try {
            // the result reaches the callback on the main thread
            for (int i = 0; i < 500 && firstEnded.getCount() > 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(0, firstEnded.getCount());
        } finally {
            // Stops the second recording even when the assertion fails, so it does not outlive the
            // test.
            helper.stopListening();
        }
    }

    /**
     * Every method is an empty override, so a test overrides only the outcomes it watches.
     */
    private abstract static class Callback implements RecogCallback {
        @Override
        public void start(String sessionId) {
        }

        @Override
        public void onVoiceDBSize(double db) {
        }

        @Override
        public void tempResult(String sessionId, RecogResult result) {
        }

        @Override
        public void onOvertimeClose(String sessionId) {
        }

        @Override
        public void failed(String sessionId, int code, String message) {
        }

        @Override
        public void success(String sessionId, RecogResult result) {
        }
    }
}
