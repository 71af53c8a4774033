/*
 * exists defers to FileUtil.exists; length gives 0 for a null path, as File.length does for a
 * missing file.
 */
package com.sankuai.xm.base.util;

import java.io.File;

/**
 * Checks on local files.
 */
public class FileCheckUtils {
    public static boolean exists(String path) {
        return FileUtil.exists(path);
    }

    public static long length(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
