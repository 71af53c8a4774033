package com.sankuai.xm.file.proxy;

import com.sankuai.xm.im.IMClient;

import java.io.File;

/**
 * The account's cache of message files.
 */
public class FileProxy {
    private static final FileProxy sInstance = new FileProxy();

    public static FileProxy getInstance() {
        return sInstance;
    }

    /**
     * Deletes the cached files (images, voice, files) of the account.
     */
    public void cleanCache() {
        for (int type = 2; type <= 4; type++) {
            File[] files = new File(IMClient.getInstance().getFilePath(type)).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
