/*
 * Holds one parsed copy of the Android JSON config delivered by Horn under a single key and
 * answers typed lookups against it. Each getter first calls getHornConfig. When nothing is in
 * memory yet, that loads the copy saved in CIPStorageUtil by an earlier delivery. register
 * subscribes to Horn so that each delivery that parses replaces the in-memory object, and changed
 * text is written back to storage. Getters return the caller's default for an empty key, a missing
 * key, an unloaded config or a value of the wrong shape, and they log that last case instead of
 * throwing. Only a JSON object is accepted as the config root.
 */
package com.meituan.like.android.common.horn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;

import java.util.List;

/**
 * 通过Horn下发的Android配置
 */
public class WowAndroidHornConfigManager {

    private static final String TAG = "WowAndroidHornConfigManager";

    /**
     * The same string is both the Horn subscription key and the CIPStorageUtil key, which ties
     * each live delivery to the copy read back on a later start.
     */
    private static final String HORN_CONFIG_KEY = "wow_android_app_config";

    // 私有构造函数，禁止外部实例化
    private WowAndroidHornConfigManager() {
    }

    // 内部静态类
    public static final class HornConfigManagerHolder {
        /**
         * Created when getInstance first touches the holder class; the JVM initializes a class
         * only once, so all callers share this instance and its parsed config.
         */
        public static final WowAndroidHornConfigManager INSTANCE = new WowAndroidHornConfigManager();

        private HornConfigManagerHolder() {
        }
    }

    public static WowAndroidHornConfigManager getInstance() {
        return WowAndroidHornConfigManager.HornConfigManagerHolder.INSTANCE;
    }

    /**
     * Raw text of the last delivery written to storage. It starts null and is set only inside
     * register's listener, so an identical repeat delivery skips the storage write.
     */
    private String hornConfigResult;
    /**
     * Null until storage or a delivery yields a JSON object. Once set, only register replaces it;
     * storage is not read again.
     */
    private JsonObject hornConfig;


    /**
     * Replaces hornConfig only when the text parses to a JSON object. Empty text returns early.
     * Malformed text, or a non-object root such as "[1]", is logged and leaves the previous
     * hornConfig in place. register relies on that unchanged reference to detect a failed parse.
     */
    private void stringToJsonObject(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JsonParser parser = new JsonParser();
            hornConfig = parser.parse(result).getAsJsonObject();
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "Horn配置Json转换异常" + e);
        }
    }


    /**
     * Same shape as the other typed getters. A key present with an explicit JSON null passes
     * has(key) but fails conversion, so it is logged and the default comes back.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        if (hornConfig != null && hornConfig.has(key)) {
            try {
                return hornConfig.get(key).getAsBoolean();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getBoolean() Json转换异常：" + e);
            }
        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        if (hornConfig != null && hornConfig.has(key)) {
            try {
                return hornConfig.get(key).getAsDouble();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getDouble() Json转换异常：" + e);
            }
        }
        return defaultValue;
    }

    /**
     * Despite its name it returns nothing; it reads storage only while hornConfig is null. With
     * nothing saved, the empty string makes stringToJsonObject return early, so storage is read
     * again on every lookup until a config parses.
     */
    public void getHornConfig() {
        if (hornConfig == null) {
            stringToJsonObject(CIPStorageUtil.getInstance().getString(HORN_CONFIG_KEY, ""));
        }
    }

    public int getInt(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        if (hornConfig != null && hornConfig.has(key)) {
            try {
                return hornConfig.get(key).getAsInt();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getInt() Json转换异常：" + e);
            }
        }
        return defaultValue;
    }

    public JsonObject getJsonObject(String key, JsonObject defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        if (hornConfig != null && hornConfig.has(key)) {
            try {
                return hornConfig.get(key).getAsJsonObject();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getJsonObject() Json转换异常：" + e);
            }
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        if (hornConfig != null && hornConfig.has(key)) {
            try {
                return hornConfig.get(key).getAsLong();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getLong() Json转换异常：" + e);
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        // Unlike the sibling getters, the has(key) test also sits inside the try; on failure the
        // result is still the default.
        try {
            if (hornConfig != null && hornConfig.has(key)) {
                return hornConfig.get(key).getAsString();
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "Horn配置 getString() Json转换异常：" + e);
        }
        return defaultValue;
    }

    /**
     * 获取List<String>配置
     */
    public List<String> getStringList(String key, List<String> defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        getHornConfig();
        if (hornConfig != null && hornConfig.has(key)) {
            try {
                JsonArray jsonArray = hornConfig.get(key).getAsJsonArray();
                // Builds a new list through Gson on each call. A value that is not an array throws
                // in getAsJsonArray, so the default is returned.
                return new Gson().fromJson(jsonArray, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getStringList() Json转换异常" + e);
            }
        }
        return defaultValue;
    }


    /**
     * Every successful delivery is parsed, but storage is written only when the text parsed and
     * differs from the last delivery. hornConfigResult starts null, so the first delivery that
     * parses is always persisted. Nothing reads Horn's cache here, and no listeners are notified.
     */
    public void register() {
        Horn.register(HORN_CONFIG_KEY, (success, result) -> {
            LogUtil.reportLoganWithTag(TAG, "register: " + result);
            if (success && !TextUtils.isEmpty(result)) {
                // The reference is kept because a successful parse always produces a new object,
                // even for unchanged text, while a failed parse leaves hornConfig as it was.
                JsonObject previous = hornConfig;
                stringToJsonObject(result);
                // Example: delivering "A" stores "A"; delivering "A" again parses but equals
                // hornConfigResult, so nothing is written; malformed text keeps the same
                // reference, so neither hornConfigResult nor storage changes.
                if (hornConfig != previous && !result.equals(hornConfigResult)) {
                    hornConfigResult = result;
                    CIPStorageUtil.getInstance().setString(HORN_CONFIG_KEY, result);
                    LogUtil.logDebug(() -> "WowAndroidHornConfigManager !result.equals(hornConfigResult)");
                }
            }
        });
    }
}
