/*
 * Bridges the logging API to two native writers, a legacy one and a per-log-type one, both backed
 * by the "logan" library loaded in the static block. A singleton keeps two flags that gate its
 * calls: init sets initialized and then opens a path, and open or openPath set opened, which
 * write, flush, setMaxFileLen and getCurrentLength require. Calls are routed per log type by
 * LoganConfig, and link failures are caught and turned into negative codes. reportError passes
 * negative codes to the listener, and reports each write error code only once, except -4060.
 */
package com.dianping.networklog.protocol;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.Logan;
import com.dianping.networklog.LogWriteListener;
import com.dianping.networklog.LoganConfig;
import com.dianping.networklog.config.LogTypeConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 底层协议实现。
 */
public class LoganProtocolImpl implements LoganProtocol {

    /**
     * Set once by the static block; when false, init reports -5020 and getUploadKey returns an
     * empty string without calling native code.
     */
    @VisibleForTesting
    public static boolean libLoaded = false;

    static {
        // Any Throwable, including UnsatisfiedLinkError when the library is absent, is caught so
        // class loading never fails; the flag simply stays false.
        try {
            System.loadLibrary("logan");
            libLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            libLoaded = false;

        }
    }

    /**
     * Holder idiom: the shared instance is created lazily on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final LoganProtocolImpl instance = new LoganProtocolImpl();
    }

    public static LoganProtocolImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Write error codes already passed on by reportError; synchronized so concurrent reportError
     * calls can share it.
     */
    @VisibleForTesting
    public Set<Integer> reportedErrors = Collections.synchronizedSet(new HashSet<Integer>());

    public LoganProtocolImpl() {

    }

    /**
     * Set by init once the native init calls return without a link error; open, openPath and
     * setDebug do nothing until it is true.
     */
    @VisibleForTesting
    public boolean initialized = false;
    /**
     * Set by open or openPath even when the native open returned a negative code.
     */
    @VisibleForTesting
    public boolean opened = false;

    @VisibleForTesting
    public CLoganProtocol protocol = new CLoganProtocol();
    @VisibleForTesting
    public CLoganProtocolNew newProtocol = new CLoganProtocolNew();
    @VisibleForTesting
    public LogWriteListener listener;

    public static boolean isLibraryLoaded() {
        return libLoaded;
    }

    @Override
    public long getCurrentLength(int logType) {
        // -5 covers both the not-opened case and a missing native method, so callers cannot tell
        // them apart.
        if (!opened) {
            return -5;
        }
        try {
            if (LoganConfig.useNewProtocol(logType)) {
                return newProtocol.cCurrentLength(logType);
            } else
                return protocol.cCurrentLength();
        } catch (UnsatisfiedLinkError e) {
            return -5;
        }
    }

    @Override
    public void open(int logType, String path) {
        if (!initialized) {
            return;
        }
        try {
            if (LoganConfig.useNewProtocol(logType)) {
                newProtocol.cOpen(path, logType);
            } else {
                // Only the legacy open's status is reported; nothing from the new-protocol open is
                // checked.
                reportError("clogan_open", protocol.cOpen(path));
            }
            opened = true;
        } catch (UnsatisfiedLinkError e) {
            reportError("clogan_open", -2070);
        }
    }

    @Override
    public void setListener(LogWriteListener listener) {
        this.listener = listener;
    }

    @Override
    public void openPath(String path) {
        if (!initialized) {
            return;
        }
        try {
            // Opens the legacy writer and, when the new protocol is enabled, the new writer once
            // for each configured log type, all on the same path; the legacy result is reported
            // only after opened is set.
            int result = protocol.cOpen(path);
            if (LoganConfig.isNewProtocolEnabled()) {
                for (LogTypeConfig config : LoganConfig.getLogTypeConfigs().values()) {
                    newProtocol.cOpen(path, config.getLogType());
                }
            }
            opened = true;
            reportError("clogan_open", result);
        } catch (UnsatisfiedLinkError e) {
            reportError("clogan_open", -2070);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        if (!initialized) {
            return;
        }
        try {
            protocol.cSetDebug(debug);
        } catch (UnsatisfiedLinkError e) {

        }
    }

    @Override
    public String getUploadKey() {
        if (!libLoaded) {
            return "";
        }
        String key = "";
        try {
            key = protocol.cGetUplaodKey();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            reportError("logan_getUploadKey", -6020);
        }
        return key;
    }

    @Override
    public void flush() {
        if (!opened) {
            return;
        }
        try {
            // New-protocol log types are flushed before the legacy writer; a link error at any
            // point silently skips the remaining flushes.
            if (LoganConfig.isNewProtocolEnabled()) {
                for (LogTypeConfig config : LoganConfig.getLogTypeConfigs().values()) {
                    newProtocol.cFlush(config.getLogType());
                }
            }
            protocol.cFlush();
        } catch (UnsatisfiedLinkError e) {

        }
    }

    @VisibleForTesting
    public void reportWriteResult(int code, int type, long begin, long end, String args, long id, int reportType, long size) {
        // -4010 is passed on only in debug mode; every other code goes to reportError.
        if (code != -4010 || Logan.getDebug()) {
            reportError("clogan_write", code);
        }
    }

    @Override
    public int write(int logType, String origTag, long begin, long end, String args, long id, int reportType, String log,
                     long size) {

        if (!opened) {
            return 0;
        }
        try {
            // One-element array used as an out parameter: the native write stores the byte count
            // in it, and write returns that count rather than the status code.
            int[] writeLength = new int[1];
            writeLength[0] = 0;
            int writeResult;
            // Log type 1 always goes through the legacy write-and-flush call with a prefixed tag,
            // e.g. "net" becomes "Use New Impl net"; other types are routed by LoganConfig.
            if (logType == 1) {
                String modified = String.format("Use New Impl %s", origTag);
                writeResult = protocol.cWriteFlush(logType, modified, begin, end, args, id, reportType, log, writeLength, size);
            } else if (LoganConfig.useNewProtocol(logType)) {
                writeResult = newProtocol.cWrite(logType, origTag, begin, end, args, id, reportType, log, writeLength, size);
            } else
                writeResult =  protocol.cWrite(logType, origTag,begin,end,args,id,reportType,log, writeLength, size);
            reportWriteResult(writeResult, logType, begin, end, args, id, reportType, size);
            return writeLength[0];
        } catch (UnsatisfiedLinkError e) {
            // A link error returns 0 bytes and reports -4060, a code that reportError passes on
            // every time rather than once.
            reportError("clogan_write", -4060);
            return 0;
        }
    }

    @Override
    public void setMaxFileLen(int logType, long len) {
        if (!opened) {
            return;
        }
        try {
            if (LoganConfig.useNewProtocol(logType)) {
                newProtocol.cSetMaxFileLen(len, logType);
            } else
                protocol.cSetMaxFileLen(len);
        } catch (UnsatisfiedLinkError e) {

        }
    }

    @Override
    public void init(String cachePath, String path, int saveTime, String encryptKey16, String encryptIV16) {
        if (!libLoaded) {
            reportError("logan_loadso", -5020);
            return;
        }
        if (initialized) {
            return;
        }
        try {
            // The legacy writer gets a "common" subdirectory of both paths, e.g. "/cache" becomes
            // "/cache/common", while each new-protocol log type receives the unmodified paths
            // together with its type.
            int result = protocol.cInit(
                            cachePath + File.separator + "common",
                            path + File.separator + "common",
                            saveTime,
                            encryptKey16,
                            0);
            if (LoganConfig.isNewProtocolEnabled()) {
                for (LogTypeConfig config : LoganConfig.getLogTypeConfigs().values()) {
                    newProtocol.cInit(cachePath, path, saveTime, encryptKey16, 0, config.getLogType());
                }
            }
            // Must be set before openPath runs, because openPath returns early while initialized
            // is false.
            initialized = true;
            openPath(encryptIV16);
            reportError("clogan_init", result);
        } catch (UnsatisfiedLinkError e) {
            reportError("clogan_init", -1060);
        }
    }

    @VisibleForTesting
    public void reportError(String method, int err) {
        if (err < 0) {
            // write errors other than -4060 are reported only once per code
            if ("clogan_write".endsWith(method) && err != -4060) {
                if (reportedErrors.contains(err)) {
                    return;
                }
                reportedErrors.add(err);
            }
            if (listener != null) {
                listener.onError(method, err);
            }
        }
    }
}
