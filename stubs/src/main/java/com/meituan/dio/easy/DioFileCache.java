package com.meituan.dio.easy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's DIO file cache: copies a DIO file out into the cache directory once and
 * hands back the copy.
 */
public class DioFileCache {
    public final File cacheDir;

    public DioFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The cached copy of file; null when the file does not exist.
     */
    public File getLocalFile(DioFile file) {
        String localPath = file == null ? null : file.getLocalPath();
        if (localPath == null) {
            return null;
        }
        File source = new File(localPath);
        if (!source.isFile()) {
            return null;
        }
        File target = new File(cacheDir, Integer.toHexString(source.getAbsolutePath().hashCode()) + "_" + source.getName());
        if (target.isFile() && target.length() == source.length()) {
            return target;
        }
        cacheDir.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
