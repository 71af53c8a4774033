/*
 * Plays short sound resources through one shared SoundPool held by a lazily created singleton.
 * initSoundPool must run before playSound, which otherwise only logs and returns. Each play stops
 * the previous stream, loads the resource, and starts playback once loading finishes, keeping the
 * stream ID so stopSound can end it. Errors are reported to Raptor rather than thrown.
 */
package com.meituan.like.android.im.voicecall.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.meituan.like.android.common.utils.LogUtil;

public class SoundPoolHelper {

    private static final String TAG = "SoundPoolHelper";

    /**
     * Stream ID returned by the last successful play; it is 0 until a sound has played.
     */
    private int steamId;

    private static volatile SoundPoolHelper soundPoolHelper = null;

    private SoundPool soundPool;

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a half-built
     * instance.
     */
    public static SoundPoolHelper getInstance() {
        if (soundPoolHelper == null) {
            synchronized (SoundPoolHelper.class) {
                if (soundPoolHelper == null) {
                    soundPoolHelper = new SoundPoolHelper();
                }
            }
        }
        return soundPoolHelper;
    }

    public void initSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        // At most six streams can play at once; beyond that SoundPool drops streams by priority.
        soundPool = new SoundPool.Builder()
            // 最大音频流数
            .setMaxStreams(6)
            .setAudioAttributes(attributes)
            .build();
    }

    public void playSound(Context context, int resId, boolean isLoop) {
        if (soundPool == null) {
            LogUtil.reportLoganWithTag(TAG, "playSound soundPool == null");
            return;
        }
        // Stops the earlier sound so a looping ring does not keep playing under the new one.
        stopSound();
        try {
            // load is asynchronous and returns a sample ID before the data is ready, so playback
            // waits for the completion listener.
            int sound = soundPool.load(context, resId, 1); // 1为优先级
            // Only one listener is kept, so each call replaces the previous one; a status of 0
            // means the load succeeded.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                if (status == 0 && soundPool != null) {
                    // 第二个和三个参数为左右声道值
                    // 第四个参数为优先级
                    // 最后一个参数表示播放的速度，1为正常
                    // 这里 loop 为 -1 表示循环播放，0 表示不循环
                    steamId = soundPool.play(sound, 1, 1, 1, isLoop ? -1 : 0, 1);
                }
            });
        } catch (Exception e) {
            String errMessage = String.valueOf(e);
            LogUtil.reportRaptor(SoundPoolHelper.class, TAG,
                "playSound error: resId=" + resId + " ,exception:" + errMessage);
        }
    }

    public void release() {
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Exception e) {
                String errMessage = String.valueOf(e);
                LogUtil.reportRaptor(SoundPoolHelper.class, TAG,
                    "release exception:" + errMessage);
            }
        }
    }

    public void stopSound() {
        if (soundPool != null) {
            try {
                soundPool.stop(steamId);
            } catch (Exception e) {
                String errMessage = String.valueOf(e);
                LogUtil.reportRaptor(SoundPoolHelper.class, TAG,
                    "stopSound error steamId:" + steamId + " ,exception:" + errMessage);
            }
        }
    }
}
