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

    public boolean isFile() {
        return new java.io.File(getLocalPath()).isFile();
    }

    public String getName() {
        return new java.io.File(getLocalPath()).getName();
    }

    /**
     * The files in this folder, or null when it is no folder.
     */
    public DioFile[] listFiles() {
        java.io.File[] files = new java.io.File(getLocalPath()).listFiles();
        if (files == null) {
            return null;
        }
        DioFile[] result = new DioFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new DioFile(files[i].getPath());
        }
        return result;
    }
}
