/*
 * Singleton that fetches a pre-download list from a remote endpoint, keeps it in memory and in
 * CIPStorageCenter, and reports monitoring data through BabelClient. init must run first, because
 * requestPreDownloadList and getRefreshInterval read host and context. start creates the scheduler
 * and flushes data left in storage by earlier runs, so it must precede startScheduledRefresh. Each
 * refresh sends app and device parameters to configUrl, and enqueueRequest compares the returned
 * version with the stored one. On a new version it parses each router URL into parts, keeps the
 * list and persists it, and getBeans reloads that persisted copy whenever the in-memory list is
 * empty.
 */
package com.sankuai.meituan.predownload.impl.mvc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.statistics.utils.JsonUtil;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.singleton.CallFactorySingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.turbo.TurboSerializer;
import com.meituan.android.turbo.TypeBuilder;
import com.meituan.android.turbo.exceptions.SerializeException;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.predownload.impl.PreDownloadBean;
import com.sankuai.meituan.predownload.impl.PreDownloadCallback;
import com.sankuai.meituan.predownload.impl.PreDownloadConfig;
import com.sankuai.meituan.predownload.impl.PreDownloadEntity;
import com.sankuai.meituan.predownload.impl.PreDownloadService;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PreDownloadManager2 {

    public ScheduledFuture<?> scheduledTask;
    /**
     * One store holds three kinds of keys: "pre_download_data" for the serialized bean list, the
     * process name for appended monitor records, and source plus process name for hit-rate status
     * read by reportHitRate.
     */
    public CIPStorageCenter storage = CIPStorageCenter.instance(ContextSingleton.getInstance(), "pre_download_cip", 2);
    public List<PreDownloadBean> preDownloadBeans = new ArrayList<>();
    public ConcurrentHashMap<String, HashMap<String, Boolean>> hitRateMap = new ConcurrentHashMap<>();
    public Context context;
    public volatile boolean running;
    /**
     * Set false by enqueueRequest when the server repeats the stored version, and true when it
     * sends a new one.
     */
    public boolean enabled = true;
    public double sampleRate = 0.01;
    /**
     * Drawn once per instance, so the sampling decision stays the same for the life of the
     * process.
     */
    public double randomSample = Math.random();

    /**
     * Sent as the request target on every refresh; registerHornListener replaces it when remote
     * config supplies a non-empty value.
     */
    public String configUrl = "https://predownload.example/config/cpV1";
    /**
     * Starts empty, so the first response with a non-empty version never matches it and is always
     * applied.
     */
    public String version = ""; // 版本号, 相同版本不做替换数据处理

    // 线程池
    public final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Fixed pool of four threads named "pre-download", handed out through getExecutor.
     */
    public ExecutorService executor = Jarvis.newFixedThreadPool("pre-download", 4);
    /**
     * Null until start() runs; startScheduledRefresh dereferences it directly.
     */
    public ScheduledExecutorService scheduler;

    // 网络请求
    public final PreDownloadService preDownloadService = new Retrofit.Builder()
            .callFactory(CallFactorySingleton.getInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://predownload.example/")
            .build().create(PreDownloadService.class);

    // 配置
    public PreDownloadConfig host;
    /**
     * Largest cost passed to updateRouterMatchTime since the last report; zero means nothing is
     * pending.
     */
    public long routerMatchTimeStats;

    public PreDownloadManager2() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches SingletonHolder, and JVM
     * class initialisation makes that creation happen once even with concurrent callers.
     */
    public static class SingletonHolder {
        public static final PreDownloadManager2 INSTANCE = new PreDownloadManager2();

        public static PreDownloadManager2 getInstance() {
            return INSTANCE;
        }
    }

    public static PreDownloadManager2 getInstance() {
        return SingletonHolder.getInstance();
    }

    // region 事件上报
    /**
     * 路由匹配耗时统计
     */
    public void reportRouterMatchTime() {
        // A zero or negative value means no match was recorded in this window, so nothing is
        // logged.
        if (routerMatchTimeStats > 0) {
            Map<String, Object> optional = new HashMap<>();
            optional.put("router_match_time_stats", routerMatchTimeStats);
            BabelClient.log(new Log.Builder("")
                    .generalChannelStatus(true)
                    .tag("router_match_time_stats")
                    .optional(optional)
                    .build());
            // Resetting starts a new window, so the next report carries only the maximum seen
            // after this one.
            routerMatchTimeStats = 0;
        }
        // Runs after the reset, so when a value was just reported the debug line prints 0.
        if (isDebugMode()) {
            System.out.println("pre_download_impl>>> 路由匹配时间:routerMatchTimeStats " + routerMatchTimeStats);
        }
    }

    /**
     * 保存数据
     */
    public final void saveDownloadData(String p) {
        // Overwrites the previous list; enqueueRequest writes "" for an empty config, which
        // loadBeansFromStorage treats as no data.
        storage.setString("pre_download_data", p);
        Logan.w("pre_download_logan 预下载请求结果数据: " + p, 3);
        if (isDebugMode()) {
            System.out.println("pre_download_impl>>> 预下载请求结果数据:" + p);
        }
    }

    /**
     * 缓存数据
     */
    public void cacheProcessData(JsonObject cacheItem) {
        // Records are keyed by process name, so each process appends to its own array, and
        // reportProcessData later flushes that same key.
        String currentProcessName = ProcessUtils.getCurrentProcessName(context);
        if (TextUtils.isEmpty(currentProcessName)) {
            return;
        }
        String preDownloadPV = storage.getString(currentProcessName, "");
        JsonArray cacheArray = new JsonArray();
        // Read-modify-write append: the existing array is copied, the new record added, and the
        // whole array written back, so the array grows until reportProcessData removes the key.
        if(!TextUtils.isEmpty(preDownloadPV)) {
            JsonParser jsonParser = new JsonParser();
            JsonArray json = jsonParser.parse(preDownloadPV).getAsJsonArray();
            cacheArray.addAll(json);
        }
        cacheArray.add(cacheItem);
        storage.setString(currentProcessName, cacheArray.toString());
        if (isDebugMode()) {
            System.out.println("pre_download_impl>>> 预下载数据存储:currentProcessName " + currentProcessName + "  preDownloadJson:" + cacheArray.toString());
        }
    }

    /**
     * 记录最大路由匹配耗时
     */
    public void updateRouterMatchTime(long costTime) {
        // Keeps only the maximum; calls with 12, 30 and 7 leave 30.
        if (costTime > routerMatchTimeStats) {
            routerMatchTimeStats = costTime;
        }
    }
    // endregion

    //region  定时任务
    public void startScheduledRefresh() {
        // The first run comes one full interval after scheduling, and the interval is read only
        // here. The default is 600000 ms. Passing a null callback means scheduled refreshes notify
        // nobody.
        scheduledTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                requestPreDownloadList(null);
            }
        }, getRefreshInterval(), getRefreshInterval(), TimeUnit.MILLISECONDS);
    }

    public void stopScheduledRefresh() {
        // cancel(true) also interrupts a refresh that is running, but the field keeps the
        // cancelled future.
        ScheduledFuture<?> task = scheduledTask;
        if (task != null) {
            task.cancel(true);
        }
    }
    //endregion

    public final void setPreDownloadBeans(List<PreDownloadBean> preDownloadBeans) {
        // Scheme, host, path and query parameter names are parsed once and cached on each bean.
        // Beans with an empty routerURL keep those fields unset, and a bean whose URL fails to
        // parse is logged but still kept in the list.
        for (int i = 0; i < preDownloadBeans.size(); i++) {
            PreDownloadBean item = preDownloadBeans.get(i);
            String routerURL = item.routerURL;
            if(!TextUtils.isEmpty(routerURL)) {
                try {
                    Uri uri = Uri.parse(routerURL);
                    item.routerScheme = uri.getScheme();
                    item.routerHost = uri.getHost();
                    item.routerPath = uri.getPath();
                    item.routerQueryParameterNames = uri.getQueryParameterNames();
                } catch (Exception e) {
                    Logan.w("PreDownload Exception LocalizedMessage: " + e.getLocalizedMessage() +" url: " + routerURL, 3);
                }
            }
        }
        // The given list itself is kept. If it is the empty list sent for an empty config,
        // getBeans will fall back to storage.
        this.preDownloadBeans = preDownloadBeans;
    }

    /**
     * Before init this returns a new empty map on every call instead of null.
     */
    public HashMap<String, Boolean> getHostHitMap() {
        return null == host ? new HashMap<>() : host.getHostMap();
    }

    /**
     * These four methods only delegate, giving other names to host-map access, sampling, debug
     * output, record caching and match-time tracking.
     */
    public HashMap<String, Boolean> getChannelSwitches() {
        return getHostHitMap();
    }

    public boolean isMonitorEnabled() {
        return isSampled();
    }

    public boolean isConsoleLogEnabled() {
        return isDebugMode();
    }

    public void addMonitorRecord(JsonObject record) {
        cacheProcessData(record);
    }

    public void reportMatchCost(long costTime) {
        updateRouterMatchTime(costTime);
    }

    /**
     * Returns an empty list when nothing is stored or when deserialization throws
     * SerializeException.
     */
    public final List<PreDownloadBean> loadBeansFromStorage() {
        List<PreDownloadBean> list = new ArrayList<>();
        String data = storage.getString("pre_download_data", "");
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            list = (List<PreDownloadBean>) TurboSerializer.fromJson(TypeBuilder.newParameterizedType(List.class, PreDownloadBean.class), data);
        } catch (SerializeException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<PreDownloadBean> getBeans() {
        // The list is reloaded only while it is empty. After an empty config, every call re-reads
        // storage, finds "" and returns a new empty list.
        if (CollectionUtils.isEmpty(preDownloadBeans)) {
            preDownloadBeans = loadBeansFromStorage();
        }
        return preDownloadBeans;
    }

    /**
     * Ten minutes (10 * 60 * 1000 = 600000 ms) is used until init supplies a config.
     */
    public int getRefreshInterval() {
        return null == host ? 10 * 60 * 1000 : host.getRefreshInterval();
    }

    public HashMap<String, Boolean> getSourceMap() {
        return null == host ? new HashMap<>() : host.getSourceMap();
    }

    /**
     * Creates the scheduler but does not start refreshing. It first sends records and hit rates
     * left in storage by earlier runs.
     */
    public void start() {
        scheduler = Jarvis.newSingleThreadScheduledExecutor("Pre_Download_loop");
        reportProcessData();
        reportHitRate();
    }

    // 初始化
    public void init(PreDownloadConfig preDownloadConfig) {
        // Must run before requestPreDownloadList, which reads host without a null check.
        host = preDownloadConfig;
        context = host.getContext();
    }

    public boolean isDebugMode() {
        // False before init, which also silences every debug print.
        return null != host && host.isDebug();
    }


    public boolean isFeatureEnabled() {
        return null != host ? host.isFeatureEnabled() : false;
    }

    // 是否命中采样
    public boolean isSampled() {
        // Debug mode forces sampling so all monitoring output shows while debugging.
        if (true == isDebugMode()) {
            return true;
        }
        // Sampled when the fixed draw is at or below the configured rate: a draw of 0.03 with rate
        // 0.05 is sampled, and a draw of 0.07 is not.
        return null == host ? false : randomSample <= host.getSampleRate() ? true : false;
    }

    public void registerHornListener(final PreDownloadCallback<Void> callback) {
        Horn.register("pre_download_titans_config", new HornCallback() {
            @Override
            public void onChanged(boolean b, String config) {
                // When the change flag is false the callback is not invoked at all.
                if (!b) return;
                try {
                    if (!TextUtils.isEmpty(config)) {
                        JSONObject jsonObject = new JSONObject(config);
                        // getString throws when the key is absent; the catch keeps the current
                        // configUrl and the finally still calls onSuccess.
                        String key = jsonObject.getString("pre_download_titans_config");
                        if (!TextUtils.isEmpty(key)) {
                            configUrl = key;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * 请求预下载列表
     */
    public void requestPreDownloadList(PreDownloadCallback<Void> callback) {
        // These parameters go with every request; host must be set, since its getters are called
        // directly.
        Map<String, String> param = new HashMap<>();
        param.put("appVersion", AppUtil.getVersion(context));
        param.put("sdkVersion", "0.0.71.3");
        param.put("platform", "Android");
        param.put("app", host.getAppId());
        param.put("bundleName", host.getChannel());
        param.put("uuid", host.getUUID());
        Call<PreDownloadEntity> call = preDownloadService.getPreDownloadList(configUrl, param);
        enqueueRequest(call, callback);
    }

    // endregion


    //----------------------------------------------------------


    public final void enqueueRequest(Call<PreDownloadEntity> call, final PreDownloadCallback<Void> callback) {
        call.enqueue(new Callback<PreDownloadEntity>() {
            @Override
            public void onFailure(Call<PreDownloadEntity> call, Throwable t) {
                // 网络请求失败
                Logan.w("PreDownload JsonParseException" + t.getLocalizedMessage(), 3);
                if (isDebugMode()) {
                    System.out.println("pre_download_impl>>> onFailure" + t.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call<PreDownloadEntity> call, Response<PreDownloadEntity> response) {
                // Network failures and non-successful responses end here silently, and the
                // callback is not invoked.
                if (null == response || !response.isSuccessful()) return;
                PreDownloadEntity preDownloadEntity = response.body();
                String version = preDownloadEntity.version;
                // With stored version "3" and server version "3", the manager is disabled, the
                // beans stay unchanged and the callback is not called. An empty server version
                // never matches, so it is always applied.
                if (!TextUtils.isEmpty(version) && version.equals(PreDownloadManager2.this.version)) {
                    setEnabled(false); // 相同版本号不做更新
                } else {
                    PreDownloadManager2.this.version = version;
                    setEnabled(true);
                    List<PreDownloadBean> config = preDownloadEntity.config;
                    if (CollectionUtils.isEmpty(config)) {
                        // An empty config clears both the in-memory list and the persisted copy.
                        setPreDownloadBeans(Collections.<PreDownloadBean>emptyList());
                        saveDownloadData("");
                    } else {
                        setPreDownloadBeans(config);
                        try {
                            // If serialization fails, memory holds the new list but storage keeps
                            // the old one, and the callback is still invoked.
                            saveDownloadData(TurboSerializer.toJson(config));
                        } catch (SerializeException e) {
                            Logan.w("PreDownload JsonParseException" + e.getLocalizedMessage(), 3);
                            if (isDebugMode()) {
                                System.out.println("pre_download_impl>>> " + e.getLocalizedMessage());
                            }
                        }
                    }
                    // Only the update path reaches this point; a repeated version returns without
                    // notifying.
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }




    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public CIPStorageCenter getStorage() {
        return storage;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public LinkedBlockingQueue<Runnable> getTaskQueue() {
        return taskQueue;
    }

    public ConcurrentHashMap<String, HashMap<String, Boolean>> getHitRateMap() {
        return hitRateMap;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * For each source in the host's source map, the status stored under source plus process name
     * is logged once and then removed. For example, source "a" in process "p" uses key "ap".
     */
    public void reportHitRate() {
        HashMap<String, Boolean> sourceMap = getSourceMap();
        Set<String> sourceSet = sourceMap.keySet();
        for (String source : sourceSet) {
            // This uses the no-argument process lookup, while cacheProcessData and
            // reportProcessData pass the context.
            String processName = ProcessUtils.getCurrentProcessName();
            String key = source + processName;


            String statusData = storage.getString(key, "");
            if (!TextUtils.isEmpty(statusData)) {
                try {
                    JSONObject statusJsonObject = new JSONObject(statusData);
                    Map<String, Object> optional = JsonUtil.toMap(statusJsonObject);
                    // An empty map is neither logged nor removed. A parse error is swallowed,
                    // which also leaves the key in place.
                    if (optional != null && optional.size() > 0) {
                        Map<String, Object> optional1 = new HashMap<>();
                        optional1.put("source", source);
                        optional1.put("pre_download_url_hit_rate_stats", optional);
                        BabelClient.log(new Log.Builder("")
                                .optional(optional1)
                                .generalChannelStatus(true)
                                .tag("pre_download_url_hit_rate_stats")
                                .build());
                        storage.remove(key);
                        if (isDebugMode()) {
                            System.out.println("预下载指标上报>>> 预下载命中率" + optional1.toString());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void reportProcessData() {
        String currentProcessName = ProcessUtils.getCurrentProcessName(context);
        if(TextUtils.isEmpty(currentProcessName)) {
            return;
        }
        String preDownloadPV = storage.getString(currentProcessName, "");
        if (!TextUtils.isEmpty(preDownloadPV)) {
            // The stored JSON array goes out raw in one log entry, and the key is then removed so
            // the same records are not sent twice.
            BabelClient.log(new Log.Builder("")
                    .raw(preDownloadPV)
                    .generalChannelStatus(true)
                    .tag("pre_download_data")
                    .optional(null)
                    .build());
            storage.remove(currentProcessName);
        }
        // Prints even when nothing was stored, in which case preDownloadPV is empty.
        if (isDebugMode()) {
            System.out.println("pre_download_impl>>> 预下载数据上报:currentProcessName " + currentProcessName + "  preDownloadJson:" + preDownloadPV);
        }
    }


}
