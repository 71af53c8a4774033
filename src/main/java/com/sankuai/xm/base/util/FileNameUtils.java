/*
 * Tells whether a file name ends in an extension, and whether an extension belongs to a fixed set
 * of common image, audio, video, document and archive suffixes.
 */
package com.sankuai.xm.base.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File name suffixes.
 */
public class FileNameUtils {
    /**
     * Entries keep the leading dot and are lowercase, so isKnownSuffix matches ".PNG" but not
     * "png".
     */
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".webp",
            ".bmp", ".amr", ".mp3", ".mp4", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".zip"));

    public static boolean hasSuffix(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        // Needs a dot that is neither first nor last and comes after the last slash: "a.txt"
        // passes, while ".bashrc", "a." and "dir.d/file" fail.
        return dot > 0 && dot < name.length() - 1 && name.lastIndexOf('/') < dot;
    }

    public static boolean isKnownSuffix(String suffix) {
        return suffix != null && KNOWN.contains(suffix.toLowerCase());
    }
}
