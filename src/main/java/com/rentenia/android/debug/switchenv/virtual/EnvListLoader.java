/*
 * Loads the default environment list from the bundled asset default_env_list.json and turns it
 * into a map keyed by environment name. loadEnvs lazily creates one shared executor under the
 * class lock and queues a task. The task reads the text through readLocalEnvJson, which delegates
 * to readAssetJson, and reports an empty result through onError. Otherwise Gson parses it into
 * KLEnvInfo objects, and each entry whose extend field names another entry in the map is passed
 * that entry through doExtend before the map goes to onLoaded.
 */
package com.rentenia.android.debug.switchenv.virtual;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentenia.android.debug.switchenv.model.KLEnvInfo;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 环境列表加载器（仅加载 assets 中默认环境，并提供跳链虚拟环境映射）
 */
public final class EnvListLoader {

    /**
     * Created on the first loadEnvs call and reused by every later call, so queued loads run one
     * after another in submission order.
     */
    private static Executor sExecutor;

    /**
     * 环境列表加载结果回调
     */
    public interface EnvListCallback {
        void onError(String errorMsg);

        void onLoaded(Map<String, KLEnvInfo> data);
    }

    /**
     * 在单独线程中异步获取环境数据
     */
    public static synchronized void loadEnvs(final Context context, final EnvListCallback listener) {
        if (context == null || listener == null) {
            // When the listener itself is null nothing can be reported, so the call just returns;
            // the message says context even when only the listener check failed.
            if (listener != null) listener.onError("context is null");
            return;
        }

        // All calls share one single-thread executor. The callback runs on that worker
        // thread, not on the main thread.
        if (sExecutor == null) {
            sExecutor = Jarvis.newSingleThreadExecutor("kl_debug_load_local");
        }
        Executor executor = sExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Falls back to the context that was passed in when getApplicationContext returns
                // null.
                Context appCtx = context.getApplicationContext();
                String jsonStr = readLocalEnvJson(appCtx != null ? appCtx : context);
                if (TextUtils.isEmpty(jsonStr)) {
                    listener.onError("local data is null");
                    return;
                }

                // The JSON is expected to be an array of environment objects, parsed into a list
                // of KLEnvInfo.
                List<KLEnvInfo> envList = new Gson().fromJson(
                        jsonStr,
                        new TypeToken<List<KLEnvInfo>>() {
                        }.getType()
                );

                Map<String, KLEnvInfo> envData = new HashMap<>();
                if (envList != null && envList.size() > 0) {
                    for (KLEnvInfo info : envList) {
                        if (info != null) {
                            // Entries are keyed by getName(), so when two entries share a name the
                            // later one in the array replaces the earlier.
                            envData.put(info.getName(), info);
                        }
                    }
                }

                // 补充虚拟环境
                if (envData.size() > 0) {
                    // Each entry is visited once, in HashMap order. A parent that itself extends
                    // another entry may or may not have been extended yet when its child copies
                    // from it. An extend value naming no entry in the map is skipped.
                    for (String key : envData.keySet()) {
                        KLEnvInfo info = envData.get(key);
                        if (!TextUtils.isEmpty(info.getExtend())) {
                            if (envData.containsKey(info.getExtend())) {
                                KLEnvInfo tmpInfo = envData.get(info.getExtend());
                                info.doExtend(tmpInfo);
                            }
                        }
                    }
                }

                // A parsed but empty array still reaches onLoaded, as an empty map rather than an
                // error.
                listener.onLoaded(envData);
            }
        });
    }

    /**
     * 读取本地环境列表JSON
     */
    public static String readLocalEnvJson(Context context) {
        return readAssetJson(context);
    }

    /**
     * 从assets读取默认环境列表JSON
     */
    public static String readAssetJson(Context context) {
        if (context == null) {
            return "";
        }

        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            // The file name is fixed. A missing asset throws and is turned into an empty string by
            // the catch below.
            inputStream = context.getAssets().open("default_env_list.json");
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so the lines are joined with no separator; JSON
                // allows that because it needs no newlines between tokens.
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception ignored) {
            // Any failure, including a missing or unreadable asset, yields an empty string, which
            // loadEnvs reports as an error.
            return "";
        } finally {
            // Both the stream and the reader wrapping it are closed, and errors while closing are
            // swallowed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
