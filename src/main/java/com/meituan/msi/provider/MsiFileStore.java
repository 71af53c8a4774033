/*
 * Declares file-storage lookups: path resolution by an authority value, file keys, the cache
 * directory, extensions and a version name.
 */
package com.meituan.msi.provider;

import java.io.File;

public interface MsiFileStore {
    String resolvePath(String url, int authority);

    String getFileKey(String appId);

    String getCacheDirName();

    String getFileExtension(String fileName);

    String getVersionName();


    File getCacheDir();
}
