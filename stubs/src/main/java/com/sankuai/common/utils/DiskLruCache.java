// Stand-in for the maker's common utils (com.sankuai.common.utils): a size-bounded file cache, one file per key and
// value index, evicting the least recently used entries once the directory passes its limit.
package com.sankuai.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskLruCache {

    protected final File directory;
    protected final int valueCount;
    protected final long maxSize;

    protected DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * appVersion is ignored in this stub, which keeps no journal; the journal-based DiskLruCache
     * it mirrors clears the cache when appVersion changes.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        prepare(directory, valueCount, maxSize);
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    static void prepare(File directory, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
    }

    File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    public synchronized Snapshot get(String key) throws IOException {
        File first = file(key, 0);
        if (!first.exists()) {
            return null;
        }
        first.setLastModified(System.currentTimeMillis());
        return newSnapshot(key);
    }

    protected Snapshot newSnapshot(String key) {
        return new Snapshot(key);
    }

    /**
     * A fresh Editor comes back on every call here, while DiskLruCache returns null when an edit
     * of the key is already in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        return newEditor(key);
    }

    protected Editor newEditor(String key) {
        return new Editor(key);
    }

    public synchronized long size() {
        long total = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().endsWith(".tmp")) {
                    total += f.length();
                }
            }
        }
        return total;
    }

    public synchronized void flush() throws IOException {
        trimToSize();
    }

    synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = size();
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    public class Snapshot {
        private final String key;

        protected Snapshot(String key) {
            this.key = key;
        }

        public InputStream getInputStream(int index) throws FileNotFoundException {
            return new FileInputStream(file(key, index));
        }
    }

    public class Editor {
        private final String key;

        protected Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
        }

        /**
         * Indexes without a .tmp file are skipped here; DiskLruCache's commit throws when a new
         * entry lacks a value.
         */
        public void commit() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                File tmp = new File(directory, key + "." + i + ".tmp");
                if (tmp.exists()) {
                    File target = file(key, i);
                    target.delete();
                    if (!tmp.renameTo(target)) {
                        throw new IOException("cannot commit " + target);
                    }
                }
            }
            trimToSize();
        }
    }
}
