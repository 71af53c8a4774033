/*
 * Holds the synthesis cache size setting, which starts at 100, is range-checked when set, and is
 * rendered as a trimmed multi-line text block.
 */
package com.meituan.ai.speech.tts.base.config;

import androidx.annotation.Keep;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

@Keep
public final class TTSInitConfig {
    private int cacheMaxSize = 100;

    public final void setCacheMaxSize(int maxSize) {
        // Both bounds are inclusive, so 50 and 500 are accepted, while 49 or 501 throw and leave
        // the previous value unchanged.
        if (maxSize < 50 || maxSize > 500) {
            throw new RuntimeException("\u7f13\u5b58\u533a\u5927\u5c0f\u4e0d\u53ef\u8fc7\u5927\u6216\u8fc7\u5c0f");
        }

        this.cacheMaxSize = maxSize;
    }

    @NotNull
    @Override
    public String toString() {
        // trimIndent strips the shared leading indentation and drops the blank first and last
        // lines before the block is returned.
        return StringsKt.trimIndent("\n" +
                "            -----------\u914d\u7f6e\u4fe1\u606f-------------------\n" +
                "            \u5408\u6210\u7f13\u5b58\u533a\u5927\u5c0f=" + cacheMaxSize + "      \n" +
                "            -----------END-------------------\n" +
                "        ");
    }

    public final int getCacheMaxSize() {
        return cacheMaxSize;
    }
}
