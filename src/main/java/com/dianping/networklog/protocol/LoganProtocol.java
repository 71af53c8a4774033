/*
 * Defines the native log layer's operations: initialising storage paths and encryption, opening
 * files per log type, writing entries, flushing, capping file length, reading the current length,
 * debug mode, an error listener and fetching the upload key.
 */
package com.dianping.networklog.protocol;

import com.dianping.networklog.LogWriteListener;

/**
 * 底层协议。
 */
public interface LoganProtocol {

    long getCurrentLength(int logType);

    void open(int logType, String type);

    void setListener(LogWriteListener listener);

    void openPath(String path);

    void setDebug(boolean status);

    String getUploadKey();

    void flush();

    int write(int logType, String name, long lvl, long classId, String content, long length, int tag, String thread, long time);

    void setMaxFileLen(int logType, long len);

    void init(String cachePath, String path, int saveTime, String encryptKey16, String encryptIV16);
}
