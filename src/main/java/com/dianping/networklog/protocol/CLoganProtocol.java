/*
 * Keeps one directory and one current file for the common log. cInit must succeed before cOpen,
 * and cOpen must come before writes; otherwise -2010 or -4010 comes back. Every write goes through
 * append, which CLoganProtocolNew also uses. append opens the file in append mode for each line
 * and closes it again, so cFlush has nothing to do.
 */
package com.dianping.networklog.protocol;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The log writer of the common directory: each write appends one JSON line (content, type, times, thread, level,
 * tag, index) to the open day file. Codes follow the writer's: 0 ok, -1010 no directory, -2010 not initialised,
 * -4010 no open file, -4020 write failed, -4030 the file is full.
 */
public class CLoganProtocol {

    private File dir;
    private File current;
    private long maxFileLen = Long.MAX_VALUE;
    private boolean debug;

    public synchronized int cInit(String cachePath, String path, int maxSize, String encryptKey, int flag) {
        File target = new File(path);
        // Succeeds when the path already is a directory or mkdirs creates it.
        if (!target.isDirectory() && !target.mkdirs()) {
            return -1010;
        }
        dir = target;
        return 0;
    }

    public synchronized int cOpen(String fileName) {
        if (dir == null) {
            return -2010;
        }
        // Only records the file. It is created by the first append.
        current = new File(dir, fileName);
        return 0;
    }

    public synchronized void cSetDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void cSetMaxFileLen(long len) {
        // Non-positive lengths are ignored and the previous limit stays; the default means no
        // limit.
        if (len > 0) {
            maxFileLen = len;
        }
    }

    public synchronized long cCurrentLength() {
        // Returns -1 with no open file. A file that has not been created yet reports 0, because
        // File.length returns 0 for a missing file.
        return current == null ? -1 : current.length();
    }

    public synchronized void cFlush() {
    }

    /**
     * No encryption key is used, so the upload key is empty.
     */
    public String cGetUplaodKey() {
        return "";
    }

    /**
     * synchronized on the instance, so lines from different threads never interleave in the file.
     */
    public synchronized int cWrite(int logType, String content, long logTime, long flushTime, String threadName,
            long threadId, int level, String tag, int[] writeLength, long index) {
        return append(current, maxFileLen, logType, content, logTime, flushTime, threadName, threadId, level, tag,
                writeLength, index);
    }

    public synchronized int cWriteFlush(int logType, String content, long logTime, long flushTime, String threadName,
            long threadId, int level, String tag, int[] writeLength, long index) {
        // Same as cWrite, since each append already closes the file after writing.
        return cWrite(logType, content, logTime, flushTime, threadName, threadId, level, tag, writeLength, index);
    }

    static int append(File file, long maxLen, int logType, String content, long logTime, long flushTime,
            String threadName, long threadId, int level, String tag, int[] writeLength, long index) {
        if (file == null) {
            return -4010;
        }
        // The size is checked before writing, so a file can overshoot by at most one line. For
        // example, with a limit of 100 and a file at 90, a 30-byte line is written (120), and the
        // next write gets -4030.
        if (file.length() >= maxLen) {
            return -4030;
        }
        byte[] line;
        try {
            JSONObject json = new JSONObject();
            json.put("c", content);
            json.put("f", logType);
            json.put("l", logTime);
            json.put("w", flushTime);
            // A null thread name is stored as an empty string, so the key is always present.
            json.put("n", threadName == null ? "" : threadName);
            json.put("i", threadId);
            json.put("m", level);
            // When the tag is null, the "t" key is omitted rather than written as null.
            if (tag != null) {
                json.put("t", tag);
            }
            json.put("x", index);
            // One UTF-8 JSON object per line, ended by a newline, so a file can be read line by
            // line.
            line = (json.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return -4020;
        }
        File parent = file.getParentFile();
        // Recreates the parent directory if it was removed after cInit.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(line);
        } catch (IOException e) {
            return -4020;
        }
        if (writeLength != null && writeLength.length > 0) {
            // Receives the byte count written, newline included.
            writeLength[0] = line.length;
        }
        return 0;
    }
}
