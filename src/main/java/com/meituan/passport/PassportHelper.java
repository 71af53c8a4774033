package com.meituan.passport;

import android.content.Context;
import android.database.Cursor;

/**
 * UserSessionHelper's session state under the name BanbanSessionPage uses, and the carrier's
 * masked number for processes other than the main one.
 */
public class PassportHelper {

    public static boolean isLogin() {
        return UserSessionHelper.isLoggedIn();
    }

    public static void login(Context context, String scene) {
        UserSessionHelper.startLogin(context, scene);
    }

    /**
     * A visitor may not chat before logging in: the force-login switch, as SessionPage reads it.
     */
    public static boolean isVisitor() {
        return UserSessionHelper.isForceLoginEnabled();
    }

    public static boolean isAccountInfoError() {
        return UserSessionHelper.isAccountInfoError();
    }

    /**
     * Reads the main process' masked number through PassportContentProvider; "" when there is none.
     */
    public static String getSecurityPhone(Context context, String packageName) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(PassportContentProvider.getUri(packageName, 2), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String phone = cursor.getString(0);
                return phone == null ? "" : phone;
            }
        } catch (Exception e) {
            // 读取失败视为没有号码
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
