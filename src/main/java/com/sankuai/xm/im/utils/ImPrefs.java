/*
 * Gives access to one SharedPreferences file per IM account, chosen by the current uid each time
 * prefs is called. Editor wraps both that file and one pending edit of it: reads go to the stored
 * file, and puts gather in the edit until commit or apply. commit(SharedPreferences.Editor) is a
 * null-tolerant shortcut to the asynchronous apply.
 */
package com.sankuai.xm.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.im.IMClient;

/**
 * Preferences of the current IM account.
 */
public class ImPrefs {
    public static SharedPreferences prefs() {
        // The name is built at call time, for example uid 123 gives "xm_im_123". An Editor made
        // before an account switch keeps writing to the previous account's file.
        return EnvContext.getInstance().getContext()
                .getSharedPreferences("xm_im_" + IMClient.getInstance().getUid(), Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new Editor with its own pending edit; puts on one are not seen by another.
     */
    public static Editor get() {
        return new Editor(prefs());
    }

    public static void commit(SharedPreferences.Editor editor) {
        if (editor != null) {
            // apply writes asynchronously and reports no result; use Editor.commit for a
            // synchronous, checked write.
            editor.apply();
        }
    }

    /**
     * An editor of the account's preferences that also reads their stored values.
     */
    public static class Editor implements SharedPreferences.Editor {
        private final SharedPreferences prefs;
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences prefs) {
            this.prefs = prefs;
            this.editor = prefs.edit();
        }

        /**
         * Reads the stored file, not this Editor's pending puts, so a putString followed by
         * getString before apply still returns the old value.
         */
        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, java.util.Set<String> values) {
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Synchronous write that returns whether it was stored; apply below queues the write
            // without a result.
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
