package com.sankuai.xm.file.util;

/**
 * The suffix of a file path.
 */
public class FileSuffixUtils {
    /**
     * The suffix with its dot (".jpg"), or "" when the name has none.
     */
    public static String getSuffix(String path) {
        if (path == null) {
            return "";
        }
        int q = path.indexOf('?');
        String p = q >= 0 ? path.substring(0, q) : path;
        int dot = p.lastIndexOf('.');
        return dot > p.lastIndexOf('/') && dot >= 0 ? p.substring(dot) : "";
    }
}
