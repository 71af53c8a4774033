/*
 * Declares access to default and named SharedPreferences, plus a user key and an expiry time.
 */
package com.meituan.msi.provider;

import android.content.SharedPreferences;

public interface PreferenceStore {

    SharedPreferences getDefaultPreferences();

    SharedPreferences getPreferences(String name);

    String getUserKey();

    long getExpireTime();
}
