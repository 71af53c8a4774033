package com.sankuai.xm.integration.crypto;

import com.sankuai.xm.base.util.FileUtil;

/**
 * Encryption of the account's local media files. No file encryption is set up in this app, so files
 * stay as they are: none is encrypted and none needs to be.
 */
public class CryptoProxy {
    private static final CryptoProxy sInstance = new CryptoProxy();

    public static CryptoProxy getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isEncrypted(String path) {
        return false;
    }

    public boolean needEncrypt(String path) {
        return isEnabled();
    }

    /**
     * The path the converted (decrypted or encrypted) copy of a file is written to.
     */
    public String getConvertedPath(String path) {
        return path + ".tmp";
    }

    /**
     * Converts src into dst (mode 1 decrypt, 2 encrypt): 0 when done.
     */
    public int crypt(String src, String dst, int mode) {
        if (src.equals(dst)) {
            return 0;
        }
        return FileUtil.copyFile(src, dst) ? 0 : -1;
    }

    public void release() {
    }
}
