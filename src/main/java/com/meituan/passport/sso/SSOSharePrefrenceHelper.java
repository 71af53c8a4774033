/*
 * Keeps login state in one CIPStorage channel under four keys: the user as Gson JSON, the token,
 * the user id and the token's update time in milliseconds. Every method first resolves the channel
 * from a context and, when the context is null, does nothing or returns an empty result.
 * updateToken writes token, id and time and then the user JSON, while saveUser with null removes
 * all four keys. The mobile-number helpers only Base64-encode and decode a string and touch no
 * storage.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.passport.pojo.User;

import java.nio.charset.StandardCharsets;

/**
 * 登录信息的持久化：当前用户、token 及其更新时间，存于 passport 的 CIPStorage 频道
 */
public class SSOSharePrefrenceHelper {

    private static final String CHANNEL = "passport_sso";
    private static final String KEY_USER = "key_user";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_UPDATE_TIME = "key_token_update_time";

    public static CIPStorageCenter getPassportCIPStorage(Context context) {
        if (context == null) {
            return null;
        }
        return CIPStorageCenter.instance(context, CHANNEL);
    }

    public static User readUser(Context context) {
        CIPStorageCenter storage = getPassportCIPStorage(context);
        // A missing storage and a missing or empty value both end in null.
        String json = storage == null ? null : storage.getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存当前用户；user 为 null 时清除用户和 token 记录
     */
    public static void saveUser(Context context, User user) {
        CIPStorageCenter storage = getPassportCIPStorage(context);
        if (storage == null) {
            return;
        }
        // A null user clears the token and its time as well, so afterwards existInPersistence
        // returns false and getLastUpdateTime returns 0.
        if (user == null) {
            storage.remove(KEY_USER);
            storage.remove(KEY_TOKEN);
            storage.remove(KEY_USER_ID);
            storage.remove(KEY_UPDATE_TIME);
        } else {
            // A non-null user only rewrites the user JSON; token, id and update time keep their
            // stored values.
            storage.setString(KEY_USER, new Gson().toJson(user));
        }
    }

    public static long getLastUpdateTime(Context context) {
        CIPStorageCenter storage = getPassportCIPStorage(context);
        return storage == null ? 0L : storage.getLong(KEY_UPDATE_TIME, 0L);
    }

    public static boolean existInPersistence(Context context) {
        CIPStorageCenter storage = getPassportCIPStorage(context);
        // True only for a non-empty token; a stored user without a token does not count.
        return storage != null && !TextUtils.isEmpty(storage.getString(KEY_TOKEN, null));
    }

    public static void writeToPersistence(Context context, String token, long userId) {
        CIPStorageCenter storage = getPassportCIPStorage(context);
        if (storage == null) {
            return;
        }
        storage.setString(KEY_TOKEN, token);
        storage.setLong(KEY_USER_ID, userId);
        // Wall-clock time in milliseconds, read back by getLastUpdateTime.
        storage.setLong(KEY_UPDATE_TIME, System.currentTimeMillis());
    }

    /**
     * 写入新 token 并记录更新时间
     */
    public static void updateToken(Context context, User user) {
        if (user == null) {
            return;
        }
        // Writes the token first and then the user JSON, so both records carry the same token.
        writeToPersistence(context, user.token, user.id);
        saveUser(context, user);
    }

    public static String saveMobileNum(String number) {
        if (TextUtils.isEmpty(number)) {
            // Null or empty input comes back unchanged.
            return number;
        }
        // NO_WRAP keeps the result on one line; this is only an encoding that getMobileNum
        // reverses, so getMobileNum(saveMobileNum(n)) gives n back.
        return Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getMobileNum(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return stored;
        }
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Input that is not valid Base64 gives null, while null or empty input is returned as
            // it is.
            return null;
        }
    }
}
