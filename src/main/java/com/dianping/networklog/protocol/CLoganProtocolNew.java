/*
 * Keeps per-type maps of directory, current file and size limit, all guarded by the instance lock.
 * cInit for a type must come before cOpen for that type. Writes go to CLoganProtocol.append with
 * the type's file and limit, so the line format and codes match the common writer.
 */
package com.dianping.networklog.protocol;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The per-type log writer: like CLoganProtocol, with one directory (type{N}) and one open file for each log type.
 */
public class CLoganProtocolNew {

    private final Map<Integer, File> dirs = new HashMap<>();
    private final Map<Integer, File> current = new HashMap<>();
    private final Map<Integer, Long> maxLens = new HashMap<>();

    public synchronized int cInit(String cachePath, String path, int maxSize, String encryptKey, int flag, int logType) {
        // Each type gets its own subfolder, for example type 3 becomes path/type3.
        File dir = new File(path, "type" + logType);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1010;
        }
        dirs.put(logType, dir);
        return 0;
    }

    public synchronized int cOpen(String fileName, int logType) {
        File dir = dirs.get(logType);
        if (dir == null) {
            return -2010;
        }
        current.put(logType, new File(dir, fileName));
        return 0;
    }

    public synchronized void cSetMaxFileLen(long len, int logType) {
        // Non-positive lengths are ignored, so an earlier limit for the type stays.
        if (len > 0) {
            maxLens.put(logType, len);
        }
    }

    public synchronized long cCurrentLength(int logType) {
        File file = current.get(logType);
        return file == null ? -1 : file.length();
    }

    public synchronized void cFlush(int logType) {
    }

    public synchronized int cWrite(int logType, String content, long logTime, long flushTime, String threadName,
            long threadId, int level, String tag, int[] writeLength, long index) {
        // A type with no limit set writes without limit. A type never opened passes a null file
        // and gets -4010.
        Long max = maxLens.get(logType);
        return CLoganProtocol.append(current.get(logType), max == null ? Long.MAX_VALUE : max, logType, content,
                logTime, flushTime, threadName, threadId, level, tag, writeLength, index);
    }
}
