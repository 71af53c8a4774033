package com.meituan.like.android.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.meituan.ai.speech.sdk.AudioRecordRecognitionTest;
import com.meituan.ai.speech.sdk.SpeechRecognizer;
import com.meituan.ai.speech.sdk.helper.AudioRecordHelper;
import com.meituan.ai.speech.standin.AsrStandInServer;
import com.meituan.ai.speech.standin.VoiceCodec;
import com.meituan.like.android.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Voice input of the chat page: the voice plugin starts ASRManager, the user speaks, lets go (stopListening), and
 * the recognised text comes back to the plugin's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ASRManagerTest {
    private AsrStandInServer server;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new AsrStandInServer();
        SpeechRecognizer.setServerUrl(server.url());
        app = SpeechAppStart.start();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    @Test
    public void voiceInputReturnsTheSpokenText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        byte[] pcm = VoiceCodec.encode("明天去看电影", 16000, 50);
        CountDownLatch drained = new CountDownLatch(1);
        AudioRecordRecognitionTest.microphone(pcm, drained);
        List<String> results = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        ASRManager.getInstance().startListening2(app, new ASRManager.ASRResultCallback() {
            @Override
            public void success(String reqId, String result) {
                results.add(result);
                done.countDown();
            }

            @Override
            public void failed(String reqId, String error) {
                results.add("failed " + error);
                done.countDown();
            }
        });
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        AudioRecordHelper.Companion.getInstance().stopListening();
        assertTrue(AudioRecordRecognitionTest.await(done));
        assertEquals("明天去看电影", results.get(0));
    }
}
