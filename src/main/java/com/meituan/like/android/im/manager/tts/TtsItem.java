/*
 * Pairs a nullable text with a timestamp; the static factory fills both fields on a new instance.
 */
package com.meituan.like.android.im.manager.tts;

import androidx.annotation.Nullable;

public class TtsItem {

    @Nullable
    public String text;

    public long timestamp;

    public static TtsItem of(@Nullable String text, long timestamp) {
        TtsItem ttsItem = new TtsItem();
        ttsItem.timestamp = timestamp;
        ttsItem.text = text;
        return ttsItem;
    }

}
