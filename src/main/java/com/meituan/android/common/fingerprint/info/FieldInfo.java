package com.meituan.android.common.fingerprint.info;

/**
 * Collected fields of the device fingerprint.
 */
public class FieldInfo {

    /**
     * One collected field: its index ("A1".."A57") and the value read, null when none was.
     */
    public static class Field2<T> {
        public final String index;
        public final T value;

        public Field2(String index, T value) {
            this.index = index;
            this.value = value;
        }
    }
}
