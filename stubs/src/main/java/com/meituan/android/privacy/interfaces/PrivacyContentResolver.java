// Stand-in for the maker's privacy SDK: a ContentResolver wrapper bound to a business token. It
// forwards to the context's ContentResolver.
package com.meituan.android.privacy.interfaces;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class PrivacyContentResolver {
    private final ContentResolver resolver;
    public final String token;

    public PrivacyContentResolver(Context context, String token) {
        this.resolver = context.getContentResolver();
        this.token = token;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        return resolver.openInputStream(uri);
    }

    public String getType(Uri uri) {
        return resolver.getType(uri);
    }

    public void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        resolver.registerContentObserver(uri, notifyForDescendants, observer);
    }

    public void unregisterContentObserver(ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }
}
