/*
 * Keeps the parsed common JSON config from Horn in memory, serves typed lookups from it, and
 * notifies registered callbacks when a new version is applied. register starts a worker thread
 * that first applies Horn's cached copy and then subscribes for deliveries. Each accepted text is
 * parsed, recorded as the last result, announced to callbacks and saved to CIPStorageUtil, in that
 * order. Getters fall back to the saved copy when nothing is in memory yet, and they return the
 * caller's default for empty keys, missing keys or values of the wrong type. Callbacks are held
 * weakly and deduplicated by identity, so a listener must be kept alive elsewhere to keep being
 * called.
 */
package com.meituan.like.android.common.horn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.like.android.common.api.Function0;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class WowCommonHornConfigManager {

    private static final String TAG = "WowCommonHornConfigManager";

    /**
     * Used as the Horn cache and subscription key, the CIPStorageUtil key and the name passed to
     * Jarvis for the worker thread.
     */
    private static final String HORN_CONFIG_KEY = "Wow_common_config";

    // 私有构造函数，禁止外部实例化
    private WowCommonHornConfigManager() {
    }

    // 内部静态类
    public static final class HornConfigManagerHolder {
        /**
         * Created when getInstance first touches the holder class; the JVM initializes a class
         * only once, so all callers share this instance, its config and its callback list.
         */
        public static final WowCommonHornConfigManager INSTANCE = new WowCommonHornConfigManager();

        private HornConfigManagerHolder() {
        }
    }

    public static WowCommonHornConfigManager getInstance() {
        return HornConfigManagerHolder.INSTANCE;
    }

    /**
     * Last raw text accepted from Horn's cache or a delivery. It starts null, so the first text
     * that parses always counts as changed.
     */
    private String hornConfigResult;
    /**
     * Null until storage, Horn's cache or a delivery yields a JSON object; after that, only a
     * successful parse replaces it.
     */
    private JsonObject hornConfig;

    /**
     * Created on the first add; volatile so the notifying thread sees a list created on another
     * thread. Because entries are weak references, a callback reachable only from here can be
     * collected and is then skipped.
     */
    private volatile List<WeakReference<Function0>> hornConfigUpdateCallbackList;

    private void invokeHornConfigUpdateCallbackList() {
        if (hornConfigUpdateCallbackList == null) {
            return;
        }

        // Iteration runs over a CopyOnWriteArrayList snapshot, so a callback added during
        // notification does not break the loop. Callbacks run after hornConfig is updated and
        // before the text is saved.
        for (WeakReference<Function0> callback : hornConfigUpdateCallbackList) {
            if (callback != null && callback.get() != null) {
                callback.get().call();
            }
        }
    }

    /**
     * Replaces hornConfig only on a successful parse to a JSON object; empty, malformed or
     * non-object text leaves the previous object in place.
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
     * True only when a new object was stored. Because a successful parse always creates a fresh
     * JsonObject, text identical to the current config still yields true, while empty or
     * unparsable text yields false.
     */
    private boolean parseHornConfig(String result) {
        JsonObject previous = hornConfig;
        stringToJsonObject(result);
        return hornConfig != previous;
    }

    public void addHornConfigUpdateCallback(Function0 callback) {
        if (callback == null) {
            return;
        }

        if (hornConfigUpdateCallbackList == null) {
            hornConfigUpdateCallbackList = new CopyOnWriteArrayList<>();
        }
        boolean isAdded = false;
        // The duplicate check compares referents by identity, so adding one instance twice keeps
        // one entry, while two distinct but equal instances are both added. A callback added after
        // a version was applied is called only for later versions.
        for (WeakReference<Function0> temp : hornConfigUpdateCallbackList) {
            if (temp != null && temp.get() == callback) {
                isAdded = true;
                break;
            }
        }
        LogUtil.logDebug("addHornConfigUpdateCallback isAdded=" + isAdded);
        if (!isAdded) {
            hornConfigUpdateCallbackList.add(new WeakReference<>(callback));
        }
    }


    /**
     * A key present with an explicit JSON null passes has(key) but fails conversion, so it is
     * logged and the default is returned; the other getters behave the same way.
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
     * nothing saved, the empty string leaves hornConfig null, so storage is read again on each
     * lookup.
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
        // Here has(key) also sits inside the try, unlike the sibling getters; failures still fall
        // back to the default.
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
                // Builds a new list through Gson on each call; a value that is not an array throws
                // and the default is returned.
                return new Gson().fromJson(jsonArray, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "Horn配置 getStringList() Json转换异常" + e);
            }
        }
        return defaultValue;
    }

    /**
     * Also performs the lazy load, so it turns true as soon as a saved copy parses, even before
     * register's worker has run.
     */
    public boolean isValidHornConfig() {
        getHornConfig();
        return hornConfig != null;
    }

    public void register() {
        // The work runs off the caller's thread, so just after register returns, hornConfig may
        // still be null or hold the saved copy.
        Jarvis.newThread(HORN_CONFIG_KEY, () -> {
            // 在此获取缓存的配置
            String configResult = Horn.accessCache(HORN_CONFIG_KEY);
            // 解析缓存的配置
            if (!TextUtils.isEmpty(configResult) && parseHornConfig(configResult)) {
                // Recording the cached text first means a later delivery with the same text fails
                // the equals test and does not notify callbacks or rewrite storage again.
                hornConfigResult = configResult;
                invokeHornConfigUpdateCallbackList();
                CIPStorageUtil.getInstance().setString(HORN_CONFIG_KEY, configResult);
            }
            LogUtil.logDebug(() -> TAG + " register configResult=" + configResult);

            // Subscribing after the cache step means the cached text is already in
            // hornConfigResult when this listener starts comparing deliveries.
            Horn.register(HORN_CONFIG_KEY, (success, result) -> {
                LogUtil.reportLoganWithTag(TAG, "register: " + result);
                if (success && !TextUtils.isEmpty(result)) {
                    boolean parsed = parseHornConfig(result);
                    // Parsing happens on every successful delivery. Listeners and storage are
                    // touched only when the text changed and parsed.
                    if (parsed && !result.equals(hornConfigResult)) {
                        // Example: the cache held "A"; a delivery of "A" parses but is equal, so
                        // nothing happens; a delivery of "B" records "B", calls the callbacks,
                        // then saves it; a malformed delivery makes parseHornConfig return false
                        // and leaves memory and storage on "B".
                        hornConfigResult = result;
                        invokeHornConfigUpdateCallbackList();
                        CIPStorageUtil.getInstance().setString(HORN_CONFIG_KEY, result);
                        LogUtil.logDebug(() -> TAG + " !result.equals(hornConfigResult)");
                    }
                }
            });
        }).start();
    }
}
