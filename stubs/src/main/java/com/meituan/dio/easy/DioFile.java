package com.meituan.dio.easy;

/**
 * Stand-in for the maker's DIO file (a file inside a packed mini-program archive, "dio://...").
 * Here packages are not packed: a DIO file names a plain file, its path after the scheme.
 */
public class DioFile {
    public final String path;

    public DioFile(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        if (path == null) {
            return null;
        }
        int index = path.indexOf("://");
        return index >= 0 ? path.substring(index + 2) : path;
    }
}
