/*
 * Serves the current user to other processes through a single-column cursor that is built fresh on
 * each query. The provider keeps no state of its own. UserCenter fires change notifications on the
 * notify path whenever the user changes. Insert, update and delete change nothing and return null
 * or 0.
 */
package com.meituan.passport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

/**
 * 向其他进程提供当前登录用户：路径 user（code 0）返回一行用户 JSON（未登录为 null），
 * 路径 notify（code 1）用于监听用户变化，路径 security_phone（code 2）为主进程预取的掩码手机号（尚未接入预取时为空）
 */
public class PassportContentProvider extends ContentProvider {

    private static final String[] PATHS = {"user", "notify", "security_phone"};

    public static Uri getUri(String packageName, int code) {
        return Uri.parse("content://" + packageName + ".passport.provider/" + PATHS[code]);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every path other than user, whether notify, security_phone or an unknown one, gets an
        // empty cursor with a security_phone column, which PassportHelper reads as no number.
        if (!PATHS[0].equals(uri.getLastPathSegment())) {
            // 本进程没有预取到的掩码手机号时，返回空结果
            return new MatrixCursor(new String[]{PATHS[2]});
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"user"});
        User user = UserCenter.getInstance(getContext()).getUser();
        // The user is sent as Gson JSON; when logged out the cursor still holds one row, and that
        // row's value is null.
        cursor.addRow(new Object[]{user == null ? null : new Gson().toJson(user)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
