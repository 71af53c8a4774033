/*
 * Checks VoiceMessageManager's recording and playback under Robolectric. startRecord is refused
 * without the microphone permission; once granted, it reports start and finish to a listener.
 * playVoiceMail plays a file through to completion. Listener callbacks are collected as strings in
 * one list, so each test can compare their order.
 */
package com.sankuai.xm.im.message.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;

import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageManagerTest {
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = com.sankuai.xm.app.AppStart.start();
        IMClient.getInstance().setUid(5005);
    }

    /**
     * Records only whether each path ends in .amr, so the expected strings do not depend on the
     * directory.
     */
    private final IRecordListener recordListener = new IRecordListener() {
        @Override
        public void onStart(String filePath) {
            events.add("start:" + filePath.endsWith(".amr"));
        }

        @Override
        public void onFinish(long beginTs, long endTs, File file) {
            events.add("finish:" + file.getName().endsWith(".amr"));
        }

        @Override
        public void onError(String filePath) {
            events.add("error");
        }
    };

    @Test
    public void recordNeedsTheMicrophonePermission() {
        VoiceMessageManager manager = new VoiceMessageManager();
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // While denied, startRecord returns 10017 and calls no listener method. The final list
        // holds only the granted attempt's two events.
        assertEquals(10017, manager.startRecord(recordListener));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, manager.startRecord(recordListener));
        // stopRecording produces the finish event.
        manager.stopRecording();
        assertEquals("[start:true, finish:true]", events.toString());
    }

    @Test
    public void playsAVoiceFileToItsEnd() throws Exception {
        // A six-byte file in the client's directory for kind 2. Its content is not read for
        // playback, because the shadow player is given its media info below.
        File file = new File(IMClient.getInstance().getFilePath(2), "voice.amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{35, 33, 65, 77, 82, 10});
        out.close();
        // ShadowMediaPlayer reports this source as 1000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceMessageManager manager = new VoiceMessageManager();
        manager.playVoiceMail("uuid-1", file.getAbsolutePath(), new IAudioPlayListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                events.add("prepared");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                events.add("completed");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                events.add("error");
                return true;
            }
        });
        // 1500 ms of main-looper time is longer than the 1000 ms duration, so completion has
        // fired. completed must be the last event, after prepared.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(events.toString(), events.contains("prepared"));
        assertEquals("completed", events.get(events.size() - 1));
    }
}
