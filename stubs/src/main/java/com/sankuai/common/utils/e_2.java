// Stand-in for the maker's common utils (com.sankuai.common.utils): the obfuscated name of DiskLruCache that the TTS
// cache calls (A = open, y = get, v = edit, H = size; a = getInputStream, e = newOutputStream, d = commit).
package com.sankuai.common.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class e_2 extends DiskLruCache {

    private e_2(File directory, int valueCount, long maxSize) {
        super(directory, valueCount, maxSize);
    }

    public static e_2 A(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        prepare(directory, valueCount, maxSize);
        return new e_2(directory, valueCount, maxSize);
    }

    public synchronized c y(String key) throws IOException {
        return (c) get(key);
    }

    public synchronized b v(String key) throws IOException {
        return (b) edit(key);
    }

    public long H() {
        return size();
    }

    @Override
    protected Snapshot newSnapshot(String key) {
        return new c(key);
    }

    @Override
    protected Editor newEditor(String key) {
        return new b(key);
    }

    public final class c extends Snapshot {
        c(String key) {
            super(key);
        }

        public InputStream a(int index) throws FileNotFoundException {
            return getInputStream(index);
        }
    }

    public final class b extends Editor {
        b(String key) {
            super(key);
        }

        public OutputStream e(int index) throws FileNotFoundException {
            return newOutputStream(index);
        }

        public void d() throws IOException {
            commit();
        }
    }
}
