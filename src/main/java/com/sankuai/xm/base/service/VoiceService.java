/*
 * Keeps at most one microphone recording and one playback per instance, each held in a field that
 * the next start replaces. startRecord and play first stop whatever is running, then build,
 * prepare and start a new MediaRecorder or MediaPlayer and report to the caller's listener.
 * stopRecord clears its fields before stopping, so a second call does nothing. Every method except
 * release is synchronized on the instance.
 */
package com.sankuai.xm.base.service;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;

import java.io.File;

/**
 * Records voice messages with the microphone (AMR files) and plays them with the media player.
 */
public class VoiceService {
    private MediaPlayer mPlayer;
    private MediaRecorder mRecorder;
    private String mRecordPath;
    private IRecordListener mRecordListener;
    private long mRecordBegin;

    public synchronized void startRecord(String filePath, IRecordListener listener) {
        // Stopping first ends a recording in progress, and that earlier listener gets its onFinish
        // or onError before the new listener is stored.
        stopRecord();
        mRecordPath = filePath;
        mRecordListener = listener;
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs the source, output format, encoder and output file set in this
            // order before prepare(); AMR_NB serves as both container and codec.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(filePath);
            mRecorder.prepare();
            mRecorder.start();
            // Taken only after start() succeeds; stopRecord passes it to onFinish with the stop
            // time, so a begin of 1000 ms and a stop at 4200 ms give a 3.2 s recording.
            mRecordBegin = System.currentTimeMillis();
            if (listener != null) {
                listener.onStart(filePath);
            }
        } catch (Exception e) {
            // mRecorder may already hold the new recorder when prepare or start throws, and
            // releasing it frees the microphone; mRecordListener stays set, but stopRecord returns
            // early because mRecorder is null.
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
            if (listener != null) {
                listener.onError(filePath);
            }
        }
    }

    public synchronized void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        // The locals keep the recorder and listener while the fields are cleared first, so a
        // repeated stopRecord is a no-op even when stop throws.
        MediaRecorder recorder = mRecorder;
        IRecordListener listener = mRecordListener;
        mRecorder = null;
        mRecordListener = null;
        try {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, such
            // as a stop right after start; the catch then releases the recorder and reports
            // onError instead of onFinish.
            recorder.stop();
            recorder.release();
            if (listener != null) {
                listener.onFinish(mRecordBegin, System.currentTimeMillis(), new File(mRecordPath));
            }
        } catch (Exception e) {
            recorder.release();
            if (listener != null) {
                listener.onError(mRecordPath);
            }
        }
    }

    public synchronized void play(String filePath, final IAudioPlayListener listener, int streamType) {
        stopPlay();
        // The player is stored before setup so that isPlaying and stopPlay see it; if setup
        // throws, the field still holds it and the next stopPlay releases it.
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setDataSource(filePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false here makes MediaPlayer call the completion listener after
                    // the error.
                    return listener != null && listener.onError(mp, what, extra);
                }
            });
            player.prepare();
            if (listener != null) {
                listener.onPrepared(player);
            }
            player.start();
        } catch (Exception e) {
            // Failures in setDataSource, prepare or start reach the listener as
            // MEDIA_ERROR_UNKNOWN with extra 0.
            if (listener != null) {
                listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public synchronized void stopPlay() {
        if (mPlayer != null) {
            try {
                // stop() throws IllegalStateException in states such as idle or error, and release
                // must still run, so that exception is ignored.
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * It takes no lock itself, but each call inside takes the instance lock in turn.
     */
    public void release() {
        stopPlay();
        stopRecord();
    }
}
