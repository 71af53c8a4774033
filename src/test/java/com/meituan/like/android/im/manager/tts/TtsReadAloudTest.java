package com.meituan.like.android.im.manager.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.helper.SynthesisModeHelper;
import com.meituan.ai.speech.standin.Speaker;
import com.meituan.ai.speech.standin.TtsStandInServer;
import com.meituan.ai.speech.standin.VoiceCodec;
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig;
import com.meituan.ai.speech.tts.online.net.NetConstants;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.im.manager.SpeechAppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An agent's reply read aloud: TtsPlayManager cuts it into segments and TtsSynthesisManager synthesises and plays
 * them one after another; a text synthesised once is played from the disk cache the second time.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsReadAloudTest {
    private TtsStandInServer server;
    private final Speaker speaker = new Speaker();

    @Before
    public void setUp() throws Exception {
        server = new TtsStandInServer();
        NetConstants.setBaseTTSUrl(server.url());
        speaker.listen();
        SpeechAppStart.start();
    }

    @After
    public void tearDown() {
        TtsPlayManager.getInstance().stopPlay("test");
        speaker.close();
        server.stop();
    }

    private String heard(String expected) throws InterruptedException {
        String text = "";
        for (int i = 0; i < 1500 && !text.equals(expected); i++) {
            Thread.sleep(10);
            text = speaker.heard();
        }
        return text;
    }

    @Test
    public void aReplyIsSplitAndPlayedInOrder() throws Exception {
        String reply = "今天的天气非常好，适合出门散步和晒太阳。我们下午可以一起去公园看看花，晚上再去吃一顿火锅吧！";
        // the chat page reads a reply aloud while the play switch is on (its default)
        assertTrue(VoicePlayManager.getInstance().isPlayEnabled());
        TtsPlayManager.getInstance().playText(TtsItem.of(reply, 1L), null);
        assertEquals(reply, heard(reply));
        assertTrue("more than one segment", server.synthesisCount.get() > 1);
    }

    @Test
    public void stoppingDropsTheTextStillWaitingOnTheManagersThread() throws Exception {
        TtsPlayManager manager = TtsPlayManager.getInstance();
        CountDownLatch busy = new CountDownLatch(1);
        // a streamed chunk arrives while the manager's thread is still busy, and the user stops playback
        manager.executor.submit(() -> busy.await(5, TimeUnit.SECONDS));
        manager.playTextBySegment(TtsItem.of("今天的天气非常好，适合出门散步和晒太阳。我们下午可以一起去公园看看花，", 1L), null, false);
        manager.stopPlay("test");
        busy.countDown();
        manager.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertTrue("nothing is left to play after the stop", manager.textQueue.isEmpty());
    }

    @Test
    public void aTextSynthesisedOnceIsPlayedFromTheCacheTheSecondTime() throws Exception {
        String text = "这句话只合成一次。";
        List<String> results = new CopyOnWriteArrayList<>();
        CountDownLatch first = new CountDownLatch(1);
        TtsSynthesisManager.getInstance().playTextWithCallback(text, null, callback(results, first));
        assertTrue(first.await(15, TimeUnit.SECONDS));
        assertEquals(text, heard(text));
        assertEquals(1, server.synthesisCount.get());
        // onSuccess comes with the synthesis-complete event (412); the SDK saves the clip to the disk cache after it,
        // on the synthesis thread (431, 432): wait for the entry the second play looks up
        TTSActualSynConfig key = SynthesisModeHelper.INSTANCE.createTTSActualSynConfig("tts_cache_key", text,
                TtsSynthesisManager.getInstance().synthesisConfig);
        AppStart.await(() -> !TTSManager.Companion.getInstance().getDataManager().getSynthesisCacheData(key).isEmpty());
        CountDownLatch second = new CountDownLatch(1);
        TtsSynthesisManager.getInstance().playTextWithCallback(text, null, callback(results, second));
        assertTrue(second.await(15, TimeUnit.SECONDS));
        assertEquals(text + text, heard(text + text));
        assertEquals(1, server.synthesisCount.get());
        assertEquals("success", results.get(results.size() - 1));
    }

    @Test
    public void anAnswerOtherThanAudioOrJsonFailsAndAContentTypeNameInLowerCaseIsHeard() throws Exception {
        String text = "这句话来自另一台服务器。";
        byte[] pcm = VoiceCodec.encode(text, 24000, 50);
        AtomicReference<String> type = new AtomicReference<>("text/html");
        // the JDK's server sends the header name as "Content-type"
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type.get());
            exchange.sendResponseHeaders(200, pcm.length);
            exchange.getResponseBody().write(pcm);
            exchange.close();
        });
        other.start();
        try {
            NetConstants.setBaseTTSUrl("http://127.0.0.1:" + other.getAddress().getPort());
            List<String> results = new CopyOnWriteArrayList<>();
            // a failed session reports twice, the synthesis failure (414) and then the task's (313), and the SDK
            // hands each event to the callback of the latest start: the next play waits for both
            CountDownLatch failed = new CountDownLatch(2);
            TtsSynthesisManager.getInstance().playTextWithCallback(text, null, callback(results, failed));
            assertTrue(failed.await(15, TimeUnit.SECONDS));
            type.set("audio/pcm");
            CountDownLatch played = new CountDownLatch(1);
            TtsSynthesisManager.getInstance().playTextWithCallback(text, null, callback(results, played));
            assertTrue(played.await(15, TimeUnit.SECONDS));
            assertEquals(text, heard(text));
            assertEquals("failure", results.get(0));
            assertEquals("success", results.get(results.size() - 1));
        } finally {
            other.stop(0);
        }
    }

    private static TtsSynthesisManager.PlayCallback callback(List<String> results, CountDownLatch done) {
        return new TtsSynthesisManager.PlayCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
                done.countDown();
            }

            @Override
            public void onFailure() {
                results.add("failure");
                done.countDown();
            }
        };
    }
}
