/*
 * Joins a directory and a name, adding a separator only when the directory lacks one: "a" and "b"
 * give "a/b", "a/" and "b" give "a/b", and an empty or null directory gives "b".
 */
package com.sankuai.xm.base.util;

import java.io.File;

/**
 * Joining and checking paths.
 */
public class PathUtils {
    public static String join(String dir, String name) {
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    public static boolean exists(String path) {
        return FileUtil.exists(path);
    }
}
