/*
 * Drives the speech MSI API through an ActivityDispatcher bound to a Robolectric activity, with
 * SpeechRecognizer pointed at an AsrStandInServer that each test builds anew and stops afterwards.
 * Requests go in as an API name plus JSON text, and answers come back through a callback into a
 * list. call idles the main looper until a new answer appears. A dispatcher listener gathers the
 * onASRTempResult events apart from the answers. Setup clears the init flag of MsiASRSetting, so
 * each test starts uninitialised and calls asrInit itself when it needs it.
 */
package com.meituan.ai.speech.asr.msi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.meituan.ai.speech.sdk.AudioRecordRecognitionTest;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.ai.speech.standin.AsrStandInServer;
import com.meituan.ai.speech.standin.VoiceCodec;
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
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The speech_asr MSI API as a mini-program calls it through the MSI dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsrMsiApiTest {
    private AsrStandInServer server;
    private Activity activity;
    private MsiDispatcher dispatcher;
    /**
     * Copy-on-write so the test thread can walk the events while the dispatcher's listener may
     * still be adding to them.
     */
    private final List<ASRRecognizeTempResult> tempEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AsrStandInServer();
        SpeechRecognizer.setServerUrl(server.url());
        // The setting object is reached statically and keeps its flag between tests, so it is
        // cleared to give every test the uninitialised state that startBeforeInitIsRefused needs.
        MsiASRSetting.instance.init = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher = ActivityDispatcher.of(activity);
        dispatcher.addEventListener((scope, name, data) -> {
            if ("onASRTempResult".equals(name)) {
                tempEvents.add((ASRRecognizeTempResult) data);
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /**
     * Returns the first answer added after this invoke, or null if none arrives within 1000 rounds
     * of a looper idle plus a 10 ms sleep, so at least about 10 s. New answers are found by the
     * list size at entry, so one list can serve several calls: with 1 earlier answer, index 1 is
     * returned.
     */
    private ApiResponse<?> call(String name, String params, List<ApiResponse<?>> answers) throws InterruptedException {
        int before = answers.size();
        dispatcher.invoke("speech", name, params, answers::add);
        for (int i = 0; i < 1000 && answers.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.size() > before ? answers.get(before) : null;
    }

    private void init(List<ApiResponse<?>> answers) throws InterruptedException {
        ApiResponse<?> init = call("asrInit",
                "{\"appKey\":\"app-key\",\"secretKey\":\"secret-key\",\"uuid\":\"test-uuid\",\"catAppId\":1}", answers);
        // A nonzero code stops the test here, before anything that needs a working init.
        assertEquals(0, init.code);
    }

    @Test
    public void recognisesSpeechWithPartialResultsAndVolume() throws Exception {
        List<ApiResponse<?>> answers = new CopyOnWriteArrayList<>();
        init(answers);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        byte[] speech = VoiceCodec.encode("明天上午十点开会", 16000, 50);
        CountDownLatch drained = new CountDownLatch(1);
        // Feeds the encoded speech once and then silence, counting down drained once the speech
        // has all been read.
        AudioRecordRecognitionTest.microphone(speech, drained);
        List<ApiResponse<?>> startAnswers = new CopyOnWriteArrayList<>();
        // Not sent through call, because the start answer carries the final result and only comes
        // after asrEndRecognize. needDBCallback is set because volume events are checked below.
        dispatcher.invoke("speech", "asrStartRecognize", "{\"appKey\":\"app-key\",\"secretKey\":\"secret-key\",\"privacySceneToken\":\"WowAndroid\","
                + "\"asrParams\":{\"needDBCallback\":true}}", startAnswers::add);
        for (int i = 0; i < 1000 && drained.getCount() > 0; i++) {
            Thread.sleep(10);
        }
        // During these extra 300 ms the microphone hands out only silence before the recognition
        // is ended.
        Thread.sleep(300);
        assertEquals(0, call("asrEndRecognize", null, answers).code);
        // The looper is idled between checks, as in call, while the start answer is awaited.
        for (int i = 0; i < 1000 && startAnswers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ApiResponse<?> result = startAnswers.get(0);
        assertEquals(result.msg, 0, result.code);
        assertEquals("明天上午十点开会", ((ASRRecognizeResult) result.data).text);
        boolean partial = false;
        boolean volume = false;
        // Code 3 events count as partial text, and code 2 events with a positive db count as
        // volume; each kind needs at least one match.
        for (ASRRecognizeTempResult event : tempEvents) {
            partial |= event.code == 3;
            volume |= event.code == 2 && event.db > 0;
        }
        assertTrue("partial text events", partial);
        assertTrue("volume events", volume);
    }

    @Test
    public void startBeforeInitIsRefused() throws Exception {
        List<ApiResponse<?>> answers = new CopyOnWriteArrayList<>();
        ApiResponse<?> answer = call("asrStartRecognize", "{\"appKey\":\"app-key\",\"secretKey\":\"secret-key\",\"privacySceneToken\":\"WowAndroid\"}", answers);
        assertEquals(-101, answer.code);
    }

    @Test
    public void recognisesAFile() throws Exception {
        List<ApiResponse<?>> answers = new CopyOnWriteArrayList<>();
        // The path goes into the JSON text as it is, so it must not hold quotes or backslashes.
        File file = new File(activity.getCacheDir(), "speech.pcm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VoiceCodec.encode("文件里的话", 16000, 50));
        }
        ApiResponse<?> answer = call("asrRecognizeFile", "{\"appKey\":\"app-key\",\"secretKey\":\"secret-key\",\"filePath\":\""
                + file.getAbsolutePath() + "\"}", answers);
        assertEquals(answer.msg, 0, answer.code);
        assertEquals("文件里的话", ((ASRRecognizeResult) answer.data).text);
    }
}
