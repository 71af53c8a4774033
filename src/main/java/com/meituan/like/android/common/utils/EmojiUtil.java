/*
 * Removes emoji from a string by walking its code points and dropping those that fall in fixed
 * Unicode ranges or are one of two single code points.
 */
package com.meituan.like.android.common.utils;

/**
 * Emoji 工具
 */
public final class EmojiUtil {

    private EmojiUtil() {
    }

    /**
     * 去掉文本中的 emoji（补充平面字符、符号区、变体选择符与零宽连接符），null 返回 null
     */
    public static String removeEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // Reads by code point rather than by char, so a surrogate pair such as U+1F600 is
            // tested and dropped as one value; i advances by 2 for it and by 1 for a BMP
            // character.
            int codePoint = text.codePointAt(i);
            if (!isEmoji(codePoint)) {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D
                || codePoint == 0x20E3;
    }
}
