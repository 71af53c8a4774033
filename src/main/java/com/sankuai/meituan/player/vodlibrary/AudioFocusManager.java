/*
 * Shares one transient audio focus among several players, each identified by an integer stream id.
 * requestFocus asks the system for focus only when an id is not yet recorded, then records it.
 * abandonFocus removes the id and gives focus back only once no ids remain, so focus is held while
 * any registered player is still active. The AudioManager is fetched on the first request, so
 * abandonFocus does nothing before then. On API 26 and above, the prebuilt AudioFocusRequest is
 * used for both calls; older versions use the legacy stream calls with no listener.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AudioFocusManager {
    /**
     * Shared instance returned by getInstance; the constructor is also public, so a separately
     * created instance keeps its own id set.
     */
    public static final AudioFocusManager INSTANCE = new AudioFocusManager();
    // AUDIOFOCUS_GAIN_TRANSIENT 模式下，用来存放还有哪些音频正在播放
    public Set<Integer> requesters = new LinkedHashSet<>();
    /**
     * Stays null until the first requestFocus call, which takes it from that call's context.
     */
    public AudioManager audioManager;
    public AudioAttributes audioAttributes;
    public AudioFocusRequest focusRequest;

    @SuppressLint("NewApi")
    public AudioFocusManager() {
        // Below API 26, focusRequest stays null; it is read only on the API 26 branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
    }

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    /**
     * 请求音频焦点
     *
     * @param context  上下文
     * @param streamId 每个播放器的唯一标识
     */
    @SuppressLint("NewApi")
    public void requestFocus(@NonNull Context context, int streamId) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // A repeated request from an id already in the set makes no second system call; the id is
        // recorded whatever result the system returns.
        if (!requesters.contains(streamId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(focusRequest);
            } else {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            requesters.add(streamId);
        }
    }

    /**
     * 释放音频焦点
     *
     * @param streamId 每个播放器的唯一标识
     */
    @SuppressLint("NewApi")
    public void abandonFocus(int streamId) {
        if (audioManager != null && requesters.contains(streamId)) {
            // Set has only remove(Object), so the int is boxed and removed by value, not by index.
            requesters.remove(streamId);
            // Only the last remaining id gives focus back. For example, ids 1 and 2 request;
            // abandonFocus(1) leaves {2} and keeps focus; abandonFocus(2) empties the set and
            // abandons focus.
            if (requesters.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                } else {
                    audioManager.abandonAudioFocus(null);
                }
            }
        }
    }
}
