/*
 * Forwards each call to a delegate chosen at init and returns fallback values while there is no
 * delegate: -4 for length, an empty key and 0 bytes written. When NVLinker has a Quakerbird sink
 * registered, each write is also sent there before the delegate sees it. setListener must come
 * before init, because init copies the listener into the new delegate.
 */
package com.dianping.networklog.protocol;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.Logan;
import com.dianping.networklog.LogWriteListener;

import dianping.com.nvlinker.NVLinker;

/**
 * 底层协议代理。
 */
public class LoganProtocolProxy implements LoganProtocol {

    public static class DelegateHolder {
        public static final LoganProtocolProxy instance = new LoganProtocolProxy();
    }

    public static LoganProtocolProxy getInstance() {
        return DelegateHolder.instance;
    }

    @VisibleForTesting
    public LoganProtocolProxy() {
    }

    public LogWriteListener listener;

    @VisibleForTesting
    public LoganProtocol delegate;

    @VisibleForTesting
    public boolean initialized = false;

    @Override
    public long getCurrentLength(int logType) {
        return delegate != null ? delegate.getCurrentLength(logType) : -4;
    }

    @Override
    public void open(int logType, String type) {
        if (delegate != null) {
            delegate.open(logType, type);
        }
    }

    @Override
    public void setListener(LogWriteListener listener) {
        this.listener = listener;
    }

    @Override
    public void openPath(String path) {
        if (delegate != null) {
            delegate.openPath(path);
        }
    }

    @Override
    public void setDebug(boolean status) {
        if (delegate != null) {
            delegate.setDebug(status);
        }
    }

    @Override
    public String getUploadKey() {
        return delegate != null ? delegate.getUploadKey() : "";
    }

    @Override
    public void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }

    @Override
    public int write(int logType, String name, long lvl, long classId, String content, long length, int tag, String thread, long time) {
        if (NVLinker.getQuakerbird() != null) {
            if (thread == null) {
                thread = "";
            }
            // thread is made non-null so it can be split on "&" into the sink's argument array,
            // and tag 1 becomes true; the delegate then receives the empty string instead of null.
            NVLinker.getQuakerbird().writeLog(name, tag == 1, length, content, lvl, classId, logType, thread.split("&"));
        }
        return delegate != null ? delegate.write(logType, name, lvl, classId, content, length, tag, thread, time) : 0;
    }

    @Override
    public void setMaxFileLen(int logType, long len) {
        if (delegate != null) {
            delegate.setMaxFileLen(logType, len);
        }
    }

    @Override
    public void init(String cachePath, String path, int saveTime, String encryptKey16, String encryptIV16) {
        if (initialized) {
            return;
        }
        // The factory returns null when the native library failed to load; initialized then stays
        // false so a later init can retry, and every call falls back to its default.
        LoganProtocol delegate = new DelegateFactory().create();
        if (delegate != null) {
            delegate.setListener(listener);
            delegate.init(cachePath, path, saveTime, encryptKey16, encryptIV16);
            initialized = true;
        }
        this.delegate = delegate;
        // Applied after the delegate's init because the implementation ignores setDebug until it
        // is initialized.
        setDebug(Logan.getDebug());
    }

    @VisibleForTesting
    public static class DelegateFactory {
        /**
         * Returns the implementation singleton, so every proxy instance shares the same
         * implementation and its flags.
         */
        public LoganProtocol create() {
            if (LoganProtocolImpl.isLibraryLoaded()) {
                return LoganProtocolImpl.getInstance();
            }
            return null;
        }
    }


}
