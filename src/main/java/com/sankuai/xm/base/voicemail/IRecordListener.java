package com.sankuai.xm.base.voicemail;

import java.io.File;

/**
 * Hears the recording of a voice message.
 */
public interface IRecordListener {
    void onStart(String filePath);

    void onFinish(long beginTs, long endTs, File file);

    void onError(String filePath);
}
