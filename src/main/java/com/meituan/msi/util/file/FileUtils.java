/*
 * Small file helpers: naming stream content by its MD5 hash, splitting a name into base and
 * extension, and copying a stream or a file to a path. Each method that takes a stream closes it
 * whether the work succeeds or fails. Failures are reported through a fallback value or false
 * rather than by throwing.
 */
package com.meituan.msi.util.file;

import android.text.TextUtils;

import com.meituan.msi.log.MsiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {
    /**
     * A name for content that has none: the MD5 of the stream's bytes. Reads the stream to its end
     * and closes it.
     */
    public static String getFileNameFromStream(InputStream inputStream) {
        if (inputStream == null) {
            // A null stream, and any read or digest failure below, fall back to the current time
            // in milliseconds, so the name then depends on time and not on content.
            return String.valueOf(System.currentTimeMillis());
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each digest byte becomes two lowercase hex digits, giving a 32-character name;
                // %02x keeps leading zeros, so byte 0x0a becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(System.currentTimeMillis());
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * The extension with its dot, e.g. ".png" for "/a/b.png"; "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only the last path segment is examined, so a dot in a directory name gives no extension:
        // "/a.b/c" yields "".
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        // index > 0 treats a leading dot as part of the name: ".nomedia" has no extension, while
        // "a.tar.gz" gives ".gz".
        return index > 0 ? name.substring(index) : "";
    }

    /**
     * The file's name without its extension.
     */
    public static String getFileNameFromFile(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // Uses the same dot rule as getFileExtension: "b.png" gives "b", and ".nomedia" stays
        // whole.
        return index > 0 ? name.substring(0, index) : name;
    }

    public static boolean copyStreamToFile(InputStream inputStream, String destPath) {
        if (inputStream == null || TextUtils.isEmpty(destPath)) {
            return false;
        }
        OutputStream outputStream = null;
        try {
            File dest = new File(destPath);
            // Missing parent directories are created first. A mkdirs failure is not checked here;
            // it shows up as the FileOutputStream's FileNotFoundException, which the catch turns
            // into false.
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            outputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            MsiLog.log("copyStreamToFile failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * scene names the business that copies, for the log only.
     */
    public static boolean copyFile(String srcPath, String destPath, String scene) {
        if (TextUtils.isEmpty(srcPath) || !new File(srcPath).isFile()) {
            // scene appears only in this log line.
            MsiLog.log("copyFile " + scene + ": no source " + srcPath);
            return false;
        }
        // Copying a file onto itself counts as success without touching it; otherwise the
        // FileOutputStream would truncate the source before it was read.
        if (new File(srcPath).getAbsolutePath().equals(new File(destPath).getAbsolutePath())) {
            return true;
        }
        try {
            // copyStreamToFile takes the new input stream and closes it in its finally block.
            return copyStreamToFile(new FileInputStream(srcPath), destPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Errors raised while closing are swallowed, so callers in finally blocks never throw from
     * cleanup.
     */
    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
