/*
 * Streams PCM packets to an AudioTrack as they arrive. writeAudioData queues each packet and
 * starts a single writer thread, which builds the track on first use and writes packets in order.
 * setEndOfStream(true) queues an empty sentinel. When the writer reaches it with the flag still
 * set and nothing queued behind it, the writer waits for the buffered audio to finish, releases
 * the track and exits. stop() drops queued packets, detaches the writer and releases the track at
 * once, and playStateSubject emits only when the playing flag changes.
 */
package com.meituan.like.android.im.manager.tts;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.meituan.like.android.common.utils.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

import rx.subjects.BehaviorSubject;

/**
 * Plays the PCM packets of online TTS synthesis (24 kHz, mono, 16 bit) as they arrive. A writer thread feeds an
 * AudioTrack; playStateSubject tells whether audio is being played, and goes false once the stream has ended
 * and every packet written is played, or on stop.
 */
public class AudioPlayer {

    private static final String TAG = "WowTts";
    private static final int SAMPLE_RATE = 24000;
    /**
     * This is matched by identity in writeLoop. writeAudioData drops empty arrays, so only
     * setEndOfStream can queue it.
     */
    private static final byte[] END = new byte[0];

    public static final BehaviorSubject<Boolean> playStateSubject = BehaviorSubject.create(false);

    private static volatile AudioPlayer instance;

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    /**
     * It is written by callers and read by the writer thread, hence volatile. Setting it back to
     * false before the sentinel is reached makes the writer skip that sentinel.
     */
    private volatile boolean endOfStream = true;
    private AudioTrack audioTrack;
    private Thread writer;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * The smallest AudioTrack buffer for the TTS stream format, in bytes.
     */
    public static int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    public synchronized void writeAudioData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        queue.offer(data);
        if (writer == null) {
            writer = new Thread(this::writeLoop, "WowTtsAudioPlayer");
            writer.start();
        }
    }

    /**
     * true: no more packets come for this text, so the player stops once the queue is drained.
     */
    public void setEndOfStream(boolean endOfStream) {
        this.endOfStream = endOfStream;
        if (endOfStream) {
            queue.offer(END);
        }
    }

    public synchronized void stop() {
        queue.clear();
        if (writer != null) {
            writer.interrupt();
            writer = null;
        }
        releaseTrack();
        setPlayState(false);
    }

    private void writeLoop() {
        AudioTrack track = null;
        long framesWritten = 0;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] data = queue.take();
                if (data == END) {
                    // A sentinel is ignored when more packets are queued or a new stream has reset
                    // the flag, and playback goes on.
                    if (endOfStream && queue.isEmpty()) {
                        if (track != null) {
                            // These are frames written but not yet played. stop() on a stream
                            // track lets them play out, so the thread sleeps for their length; for
                            // example, 12000 frames / 24000 Hz = 500 ms.
                            long pending = framesWritten - track.getPlaybackHeadPosition();
                            track.stop();
                            if (pending > 0) {
                                Thread.sleep(pending * 1000 / SAMPLE_RATE);
                            }
                        }
                        break;
                    }
                    continue;
                }
                track = ensureTrack();
                // This is null when stop() has detached this thread or the track could not be
                // built, and either way the loop ends.
                if (track == null) {
                    break;
                }
                setPlayState(true);
                int written = track.write(data, 0, data.length);
                if (written > 0) {
                    // 16-bit mono is 2 bytes per frame, so a 4800-byte write adds 2400 frames, or
                    // 100 ms.
                    framesWritten += written / 2;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "AudioPlayer write error: " + e);
        }
        synchronized (this) {
            // Only the registered writer cleans up, so a thread detached by stop() cannot release
            // a track or clear a writer started after it. Packets queued after the loop decided to
            // end start a fresh writer.
            if (writer == Thread.currentThread()) {
                writer = null;
                releaseTrack();
                setPlayState(false);
                if (!queue.isEmpty()) {
                    writer = new Thread(this::writeLoop, "WowTtsAudioPlayer");
                    writer.start();
                }
            }
        }
    }

    private synchronized AudioTrack ensureTrack() {
        // A detached thread never gets or builds a track.
        if (writer != Thread.currentThread()) {
            return null;
        }
        if (audioTrack == null) {
            int minBufferSize = getMinBufferSize();
            try {
                // The buffer is at least 24000 bytes, which is 0.5 s of audio. play() is called
                // right after build so that later stream writes sound at once.
                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setSampleRate(SAMPLE_RATE)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .build())
                        .setBufferSizeInBytes(Math.max(minBufferSize, SAMPLE_RATE))
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();
                audioTrack.play();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "AudioPlayer create AudioTrack error: " + e);
                audioTrack = null;
            }
        }
        return audioTrack;
    }

    private synchronized void releaseTrack() {
        if (audioTrack != null) {
            try {
                // stop() can throw IllegalStateException for an uninitialised track, and release()
                // still runs after it.
                audioTrack.stop();
            } catch (Exception e) {
                // Do nothing
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void setPlayState(boolean playing) {
        // Emits only on a change, so subscribers see one true per playback and one false at its
        // end or on stop.
        if (!Boolean.valueOf(playing).equals(playStateSubject.getValue())) {
            playStateSubject.onNext(playing);
        }
    }
}
