package com.meituan.android.mrn.utils;

import com.meituan.dio.easy.DioFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the MRN container: readString reads a bundle file as UTF-8 text.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readString(DioFile file) {
        try {
            return new String(Files.readAllBytes(new File(file.getLocalPath()).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
