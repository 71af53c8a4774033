/*
 * Prefetches network requests for a page before the page itself asks for them, then serves the
 * stored results when it does. Prefetch configs come either from pn_*.json files in an MRN bundle
 * or from a config passed in directly. Each matching config becomes a PrefetchModel keyed by a
 * cache key; its placeholders are resolved against the page URI and hooks, and the request is sent
 * through the host PrefetchBridge. Models live in PrefetchModelStore and are mirrored to disk
 * storage. A model that consumes another model's data waits until that model's request succeeds.
 * Later, fetchModel finds the model by key, compares the request parameters and then answers at
 * once, waits for the request in flight, or reports a miss.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.prenetwork.debug.DebugHostProvider;
import com.dianping.prenetwork.debug.PrefetchDebugManager;
import com.dianping.prenetwork.interceptors.ResponseProcessorRegistry;
import com.dianping.prenetwork.web.PrefetchWebManager;
import com.google.gson.Gson;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.event.listeners.MRNContainerListener;
import com.meituan.android.mrn.utils.ContextUtils;
import com.meituan.dio.easy.DioFile;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 预请求管理入口
public final class PrefetchManager {

    /**
     * Key under which buildVars stores the resolved variable object in the shared data store, so
     * expressions resolved later can read it by path through getCustomValue.
     */
    public static String VAR_KEY = "VAR";
    /**
     * Bridge to the host app. init sets it; otherwise getProvider fills it on first use, so
     * callers should go through getProvider rather than read this field.
     */
    public PrefetchBridge provider;
    /**
     * Set once by initialize; while it is non-null, later initialize calls do nothing.
     */
    public static Context appContext;
    public Gson gson;
    /**
     * Filled from the provider on the first getProviderNames call and reused afterwards.
     */
    public List<String> providerNames;
    /**
     * Shared key-value store that holds the VAR object and the "data" objects fed from upstream
     * models by feedConsumedData.
     */
    public PrefetchDataStore dataStore;
    /**
     * Disk persistence: each model is stored as JSON under its fullUrl, and the key
     * "prefetch_model_url_set" holds a JSON list of all model keys.
     */
    public PrefetchStorage storage;

    /**
     * Created by reflection in loadDebugSwitch, and only when debugMode is on; while it is null,
     * applyDebugEnv returns URLs unchanged.
     */
    public DebugHostProvider debugEnv;

    public boolean debugMode;

    /**
     * Volatile so the once-only guard in loadFromDisk is seen across threads.
     */
    public volatile boolean diskLoaded = false;

    // Activity held weakly so we never leak across navigations.
    public WeakReference<Activity> activityRef = null;
    /**
     * Single worker thread. Prefetch parsing (prefetchAsync, prefetchBundle, prefetchFromSchema)
     * and network result handling all run here in submission order.
     */
    public ExecutorService executor;
    public volatile boolean ready = true;

    /**
     * Lazily created singleton; getInstance is synchronized so only one instance is ever built.
     */
    public static PrefetchManager instance;

    /**
     * The executor is created before anything is submitted. The data store is built as the
     * executor's first task, so every task queued later on the same thread already sees it;
     * callers on other threads may still find it null until that task runs. The listener is
     * registered so that MRN container creation triggers prefetching.
     */
    public PrefetchManager() {
        // 初始化存储器和线程池
        this.executor = Jarvis.newSingleThreadExecutor("network_prefetch");
        executor.submit(() -> dataStore = new PrefetchDataStore());
        this.gson = new Gson();

        // 注册MRN容器监听器
        com.meituan.android.mrn.event.EventCenter.register(new ContainerPrefetchListener());
    }

    /**
     * Synchronized on the class so two threads calling at the same time cannot create two
     * instances.
     */
    public static synchronized PrefetchManager getInstance() {
        if (instance == null) {
            instance = new PrefetchManager();
        }
        return instance;
    }

    /**
     * The provider is assigned before initialize, so later getProvider calls return the host
     * bridge instead of a ServiceLoader or default one. If something has already initialized the
     * manager, initialize is a no-op here.
     */
    public static void init(Application application, PrefetchBridge iPrefetchProvider) {
        getInstance().provider = iPrefetchProvider;
        getInstance().initialize(application);
    }

    /**
     * 判断是否支持预请求
     */
    public boolean shouldPrefetch(Uri uri) {
        // Gate checked by every public prefetch entry point before any work is queued; it
        // delegates entirely to the host bridge.
        return getProvider().isPrefetchable(uri);
    }

    /** Convenience wrapper used by integration callers. */
    public static void prefetch(Activity activity, Uri uri) {
        // Static shortcut that goes through prefetchAsync, so it gets the same shouldPrefetch
        // check and bundle lookup.
        getInstance().prefetchAsync(activity, uri);
    }

    /**
     * The schema string is turned into a Uri with Uri.parse and sent through the same path as
     * prefetch.
     */
    public static void prefetchUrl(Activity activity, String schema) {
        prefetch(activity, Uri.parse(schema));
    }

    /**
     * Starts a prefetch when an MRN container is about to be created. Because it is an
     * AsyncEventListener, it handles only the events named in getAsyncEvents.
     */
    public static class ContainerPrefetchListener extends MRNContainerListener
            implements com.meituan.android.mrn.utils.event.AsyncEventListener {
        @Override
        public void onContainerWillCreate(IMRNContainerListener.WillCreateEvent info) {
            // A null event, a container that yields no Activity, or a missing router all end
            // handling without any prefetch.
            if (info == null) {
                return;
            }

            Activity activity = ContextUtils.getActivity(info.getContainer());
            if (activity == null || info.getRouter() == null) {
                return;
            }

            Uri uri = info.getRouter().getUri();
            // Computed before the URI check because it is also passed to the debug index fetch
            // below.
            boolean isDoraemon = PrefetchValueResolver.isDoraemonPage(info.getContainer());

            if (uri != null) {
                // The debug index config is fetched for every page with a URI, including pages
                // skipped just below.
                PrefetchDebugManager.fetchIndexConfig(activity, info.getRouter(), isDoraemon);
                // No prefetch for pages flagged by isDoraemonPage or carrying mrn_gcpn=0; for
                // example "...?mrn_gcpn=0" returns here, while "...?mrn_gcpn=1" or no parameter
                // goes on to prefetch.
                if (isDoraemon || "0".equals(uri.getQueryParameter("mrn_gcpn"))) {
                    return;
                }
                prefetch(activity, uri);
            }
        }

        @Override
        public Collection<com.meituan.android.mrn.utils.event.EventListener2> getAsyncEvents() {
            // Only the will-create event is delivered to this listener.
            return Collections.singletonList(IMRNContainerListener.EVENT_WILL_CREATE);
        }
    }

    /**
     * 预请求网络结果回调
     */
    public interface RequestCallback extends PrefetchCallback {
        /**
         * Callback handed to the provider's request call. Both implementations in startRequest
         * move their work onto the executor before touching the model.
         */
        void onFailure(String errorCode, String extraMessage);

        void onSuccess(JSONObject result);
    }

    /**
     * 通知上层获取目标数据
     */
    public String queryProvider(String target) {
        // 返回动态内容
        return getProvider().getMainboardValue(target);
    }

    /**
     * 返回当前激活Activity
     */
    public final Activity getActivity() {
        // Null when no activity was ever bound or the bound one has been garbage collected.
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }


    /**
     * All of the body runs only on the first call. Storage is created before loadFromDisk because
     * loading reads from it. Expired models are then cleaned from the in-memory store, and the
     * debug and web managers are initialized with the same context and storage.
     */
    public void initialize(Context context) {
        if (appContext == null) {
            appContext = context;
            // 初始化存储器（只执行一次）
            storage = new PrefetchStorage(context);
            loadFromDisk();
            // 清理无效缓存
            PrefetchModelStore.getInstance().cleanExpired();
            initDebug(appContext);

            PrefetchDebugManager.getInstance();
            PrefetchDebugManager.init(context);
            // webview预请求
            PrefetchWebManager.getInstance().init(context,storage);
        }
    }

    public void initDebug(Context context) {
        // debugMode must be set before loadDebugSwitch, which reads it.
        debugMode = com.meituan.android.mrn.debug.MrnDebugHelper.isDebug();
        // 加载DEBUG环境
        loadDebugSwitch();
        PrefetchDebugManager.init(context);
    }

    public final void loadDebugSwitch() {
        try {
            // 加载用户DEBUG配置
            if (debugMode) {
                // If this class is not on the classpath, the exception is logged and debugEnv
                // stays null, so debug host replacement is simply off.
                Class<?> clazz = Class.forName("com.dianping.pndebug.PrefetchSwitchEnv");
                debugEnv = (DebugHostProvider) clazz.newInstance();
            }
        } catch (Exception e) {
            PrefetchLogger.error(e);
        }
    }

    /**
     * 加载缓存对象
     */
    public PrefetchModel loadModel(String key) {
        // Returns null when storage has no JSON for the key. JSONObject fields are kept on disk as
        // their *Str string twins, so they are rebuilt here after Gson parsing. Exceptions are
        // logged, not thrown.
        PrefetchModel model = null;
        try {
            String json = storage.get(key);
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            model = gson.fromJson(json, PrefetchModel.class);

            if (!TextUtils.isEmpty(model.resultStr)) {
                model.result = new JSONObject(model.resultStr);
            }

            //补全请求参数
            if (!TextUtils.isEmpty(model.requestJsonStr)) {
                model.requestJson = new JSONObject(model.requestJsonStr);
            }

            // 补全response处理器参数
            if (!TextUtils.isEmpty(model.responseHandlerParamsStr)) {
                model.responseHandlerParams = new JSONObject(model.responseHandlerParamsStr);
            }

            // A model restored from disk counts as not yet requested in this process, so
            // refreshIfNeeded re-requests UPDATE-mode models the first time they are served.
            model.hasFirstRequest = false;
        } catch (Exception e) {
            PrefetchLogger.error(e);
        }
        return model;
    }

    /**
     * 加载本地存储，填充内存缓存
     */
    public void loadFromDisk() {
        // Runs once per process; the flag is set at the end even when parsing fails, so a bad
        // index is not retried.
        if (diskLoaded) {
            return;
        }

        // Entries go straight into the store's live map, not into a copy.
        Map<String, PrefetchModel> memoryCache = PrefetchModelStore.getInstance().getModelMap();

        String urls = storage.get("prefetch_model_url_set");
        PrefetchLogger.info("Disk Load:" + urls);

        if (!TextUtils.isEmpty(urls)) {
            try {
                // With the raw Set.class, Gson reads the JSON string array written by saveModelSet
                // as a set of keys.
                Set<String> set = gson.fromJson(urls, Set.class);
                for (String key : set) {
                    PrefetchModel model = loadModel(key);
                    if (model != null) {
                        // Expired models stay out of memory and are also deleted from disk. A key
                        // whose JSON is missing makes loadModel return null, and that key is
                        // skipped.
                        if (model.isDataNoExpired()) {
                            memoryCache.put(key, model);
                        } else {
                            storage.remove(key);
                        }
                    }
                }
            } catch (Exception e) {
                PrefetchLogger.error(e);
            }
        }

        diskLoaded = true;
    }

    /**
     * 缓存对象写到磁盘
     */
    public void saveModel(PrefetchModel model) {
        // The JSONObject fields are mirrored into their string twins before Gson serializes the
        // model, because loadModel rebuilds from those strings.
        if (model.result != null) {
            model.resultStr = model.result.toString();
        }

        if (model.requestJson != null) {
            model.requestJsonStr = model.requestJson.toString();
        }

        if (model.responseHandlerParams != null) {
            model.responseHandlerParamsStr = model.responseHandlerParams.toString();
        }

        String json = gson.toJson(model);
        storage.put(model.fullUrl, json);
        // The index is rebuilt from the store's keys, so a key appears in it only if the model is
        // in PrefetchModelStore at that point.
        saveModelSet();
    }

    /**
     * 写缓存对象集合到缓存
     */
    public final void saveModelSet() {
        // The whole key list is rewritten on each call; it is not appended to.
        String urls = gson.toJson(PrefetchModelStore.getInstance().getModelKeys());
        PrefetchLogger.info("Disk Write:" + urls);
        storage.put("prefetch_model_url_set", urls);
    }

    /**
     * 从Bundle文件包拿到PN文件，并解析&缓存
     */
    public final void prefetchFromBundle(Activity activity, MRNBundle bundle, Uri uri, String component) {
        // Binding also runs initialize, so storage and the disk cache exist before addModel runs,
        // even when no bundle is found.
        bindActivity(activity);
        if (bundle != null && component != null) {
            // Only the bundle's top-level directory is listed; nested directories are not
            // searched.
            DioFile[] files = new DioFile(bundle.getBundlePath()).listFiles();
            if (files != null && files.length > 0) {
                for (DioFile file : files) {
                    // 只处理pn_前缀、.json后缀的文件
                    if (!file.isFile() || !file.getName().startsWith("pn_") || !file.getName().endsWith(".json")) {
                        continue;
                    }

                    try {
                        String json = com.meituan.android.mrn.utils.FileUtils.readString(file);
                        JSONObject pnObj = new JSONObject(json);

                        // Every matching file becomes its own model, so one component can prefetch
                        // several requests.
                        if (matchesComponent(pnObj, component)) {
                            Long now = System.currentTimeMillis();
                            // The page URI string becomes the model's schemaUrl; the config's
                            // "params" object is the request template.
                            addModel(pnObj, pnObj.optJSONObject("params"), uri.toString(), bundle.biz, bundle.name, component, now);
                        }
                    } catch (JSONException e) {
                        // Only JSON errors are caught, so a bad file is logged and the loop moves
                        // on to the next file.
                        PrefetchLogger.error(e);
                    }
                }
            }
        }
    }

    /**
     * 判断是否命中pn配置文件
     */
    public static boolean matchesComponent(JSONObject pn, String component) {
        // The "component" field may list several names; a match needs an exact entry equal to
        // component. An empty or missing field gives no match.
        List<String> list = PrefetchValueResolver.splitExpressions(pn.optString("component"));
        if (list.contains(component)) {
            return true;
        }
        return false;
    }

    /**
     * For each key this model consumes, looks up that model in the store and writes its result's
     * "data" object into the data store under the upstream model's provide name. Upstream models
     * with no result or no "data" object are skipped, so expressions that read them resolve
     * without that data.
     */
    public final void feedConsumedData(PrefetchModel model) {
        List<String> provides = model.consumeList;

        List<PrefetchModel> consumeList = PrefetchModelStore.getInstance().getModelsByKeys(provides);

        for (PrefetchModel dependent : consumeList) {
            if (dependent.result != null && dependent.result.optJSONObject("data") != null) {
                getDataStore().put(dependent.provide, dependent.result.optJSONObject("data"));
            }
        }
    }

    /**
     * 解析参数
     */
    public final JSONObject buildVars(JSONObject config, JSONObject hooks, String request) {
        // "var" is an array of objects, each mapping a variable name to an expression.
        JSONArray arr = config.optJSONArray("var"); // 需要解析的参数
        JSONObject vars = new JSONObject();
        // The store's VAR is reset to an empty object before parsing, so variables from a previous
        // model do not carry over. A config without "var" returns null even though the store now
        // holds {}.
        getDataStore().put(VAR_KEY, vars);
        if (arr == null || arr.length() < 1) {
            return null;
        }

        Uri url = Uri.parse(request);
        // 对每个要求解析的参数进行解析
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject jsonObject = arr.getJSONObject(i);

                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String name = iterator.next();
                    String value = jsonObject.getString(name);
                    // Expressions are resolved against the page URL and the already resolved
                    // hooks; a null result leaves the variable out.
                    String target = PrefetchValueResolver.resolveString(value, url, hooks);

                    if (target != null) {
                        // A value that parses as a JSON object is stored as an object; anything
                        // else is stored as a string. For example, "{\"a\":1}" becomes {"a":1},
                        // while "42" stays the string "42".
                        try {
                            vars.put(name, new JSONObject(target));
                        } catch (JSONException e) {
                            vars.put(name, target);
                        }
                        // The same vars object is put again after each variable, so the store
                        // reflects each variable as soon as it is resolved.
                        getDataStore().put(VAR_KEY, vars);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops processing of that entry only; later array entries are
                // still handled.
                PrefetchLogger.warn("parseVar, error:" + e.toString());
            }
        }
        return vars;
    }

    /**
     * 执行发请求
     */
    public final void startRequest(final PrefetchModel model, boolean again) {
        // The status is set to ING before sending, so fetchModel can attach a waiting callback
        // while the request is in flight.
        model.prefetchStatus = PrefetchStatus.ING;

        // A repeat request (from refreshIfNeeded) leaves hasFirstRequest as it is; only a first
        // request sets it.
        if (again) {
            PrefetchLogger.info("Model ReIng:" + model.fullUrl);
        } else {
            model.hasFirstRequest = true;
            PrefetchLogger.info("Model Ing:" + model.fullUrl);
        }

        // requestMap was filled by prepareModel's resolveTree; it is turned back into JSON for the
        // provider.
        JSONObject target = PrefetchValueResolver.toJsonObject(model.requestMap);
        PrefetchLogger.info("Calculate S:" + model.fullUrl + " - " + target);

        model.setRequestStartTime();
        model.speedEventMap.put("startNetworkTime", System.currentTimeMillis());
        // 结束解析，发请求
        getProvider().request(appContext,
                target, model.requestType, model.schemaUrl,
                new RequestCallback() {
                    @Override
                    public void onFailure(String errorCode, String extraMessage) {
                        // Provider callbacks may arrive on any thread; resubmitting to the
                        // executor keeps result handling in order with the rest of the model work.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                model.setRequestEndTime();
                                model.failCallback(errorCode, extraMessage);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                model.speedEventMap.put("endNetworkTime", System.currentTimeMillis());
                                model.setRequestEndTime();
                                // 请求成功，结果处理
                                JSONObject processed = result;
                                // Configured handlers run as a chain, each receiving the previous
                                // output; with handlers A then B, the provider result goes through
                                // A, then B. Without a list, the single named handler is used,
                                // whose name may be "".
                                if (model.responseHandlerList != null && model.responseHandlerList.length() > 0) {
                                    for (int i = 0; i < model.responseHandlerList.length(); i++) {
                                        JSONObject handlerObj = model.responseHandlerList.optJSONObject(i);
                                        if (handlerObj != null) {
                                            String handlerName = handlerObj.optString("name");
                                            JSONObject handlerParams = handlerObj.optJSONObject("params");

                                            processed = ResponseProcessorRegistry.instance
                                                    .process(processed, handlerName, handlerParams, model.schemaUrl, model.requestMap);
                                        }
                                    }
                                } else {
                                    processed = ResponseProcessorRegistry.instance.process(result, model.responseHandlerName, model.responseHandlerParams, model.schemaUrl, model.requestMap);
                                }
                                model.successCallback(processed);

                                // Only models that provide data start polling, which lets models
                                // waiting on them move to PREPARE and send their own requests.
                                if (!TextUtils.isEmpty(model.provide)) {
                                    pollModels();
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Moves WAIT models whose dependencies are all met (isNoPreDependent) to PREPARE. prepareModel
     * is called for every model in the map but acts only on PREPARE ones.
     */
    public final void pollModels() {
        PrefetchLogger.info("Model Polling");

        Map<String, PrefetchModel> map = PrefetchModelStore.getInstance().getModelMap();

        for (PrefetchModel model : map.values()) {
            if (model.prefetchStatus == PrefetchStatus.WAIT && model.isNoPreDependent()) {
                model.prefetchStatus = PrefetchStatus.PREPARE;
                PrefetchLogger.info("Model Polling S:" + model.fullUrl);
            }

            prepareModel(model);
        }
    }

    /**
     * Upstream data is fed before the condition check and the tree resolution, so both can read
     * provided values. A false condition marks the model INVALID and sends no request.
     */
    public final void prepareModel(PrefetchModel model) {
        if (model.prefetchStatus == PrefetchStatus.PREPARE) {
            feedConsumedData(model);

            if (passesCondition(model)) {
                PrefetchLogger.info("Calculate Begin:" + model.fullUrl + " - " + model.requestJson);
                // 解析请求树中所有需要动态解析的点
                model.requestMap = (Map<String, Object>) PrefetchValueResolver.resolveTree(model.requestJson,
                        Uri.parse(model.schemaUrl), model.hook);
                model.speedEventMap.put("endParseTime", System.currentTimeMillis());

                startRequest(model, false);
            } else {
                //里程碑更新
                model.prefetchStatus = PrefetchStatus.INVALID;
                PrefetchLogger.info("Model Invalid:" + model.fullUrl);

                PrefetchLogger.info("Calculate E:" + model.fullUrl);
            }
        }
    }

    /**
     * An empty condition always passes; otherwise it is evaluated against the schema URL and
     * hooks.
     */
    public final boolean passesCondition(PrefetchModel model) {
        if (!TextUtils.isEmpty(model.condition)) {
            Uri uri = Uri.parse(model.schemaUrl);
            return PrefetchValueResolver.isConditionTrue(model.condition, uri, model.hook);
        }
        return true;
    }

    /**
     * Example trace: addModel sends the first request and sets hasFirstRequest. The first served
     * fetch skips the refresh and clears the flag. The next served fetch of an UPDATE model sends
     * a repeat request. A model loaded from disk refreshes on its first fetch.
     */
    public final void refreshIfNeeded(PrefetchModel model) {
        if (model.cacheMode == PrefetchCacheMode.UPDATE && !model.hasFirstRequest) {
            startRequest(model, true);
        }
        model.hasFirstRequest = false;
    }

    /**
     * 递归地把map的key转为小写
     */
    public Object lowerCaseKeys(Object raw) {
        // Only Map nodes are rewritten; lists and scalars are returned as they are, so maps inside
        // lists keep their keys. Example: {"Content-Type":"x"} becomes {"content-type":"x"}. Keys
        // that differ only in case collapse, and the one iterated last wins.
        if (raw instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) raw;
            Map<String, Object> result = new HashMap<>();

            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                result.put(key.toLowerCase(), lowerCaseKeys(entry.getValue()));
            }

            return result;
        }

        return raw;
    }

    /**
     * 添加缓存对象
     */
    public synchronized void addModel(JSONObject config, JSONObject params, String url, String biz, String bundleName, String component, Long start) {
        Long tar = System.currentTimeMillis();
        JSONObject hooks = config.optJSONObject("hook");
        Uri uri = Uri.parse(url);
        // 处理hooks
        Object hookMap = null;
        // Hooks are first resolved against the page URL, then converted back to a JSONObject by a
        // Gson round trip. If anything fails, the unresolved hooks are kept.
        if (hooks != null) {
            try {
                Gson gson1 = new Gson();
                hookMap = PrefetchValueResolver.resolveValue(hooks, uri, null);

                if (hookMap != null) {
                    String hookJson = gson1.toJson(hookMap);
                    hooks = new JSONObject(hookJson);
                }
            } catch (Exception e) {
                PrefetchLogger.error(e);
            }
        }

        JSONObject VAR = buildVars(config, hooks, url);

        // The optional extraKey is resolved against the URL and takes part in both cache keys.
        String cacheKey = config.optString("extraKey");

        if (!TextUtils.isEmpty(cacheKey)) {
            cacheKey = PrefetchValueResolver.resolveStringNoContext(cacheKey, uri);
        }

        // cacheTime is in seconds here; computeCacheTime converts it to milliseconds.
        long cacheTime = config.optLong("cacheTime");

        // 尝试获取动态时间
        String primeCacheTimeStr = config.optString("primeCacheTimeStr");
        // A resolved primeCacheTimeStr overrides cacheTime, with the fraction truncated; for
        // example, "90.5" gives 90. A value that is not numeric keeps the configured cacheTime.
        if (!TextUtils.isEmpty(primeCacheTimeStr)) {
            String val = PrefetchValueResolver.resolveStringNoContext(primeCacheTimeStr, uri);
            if (!TextUtils.isEmpty(val)) {
                try {
                    cacheTime = (long) Double.parseDouble(val);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Computed before resolveUrls changes params, so originUrl keeps the key of the unresolved
        // template, while fullUrl below uses the resolved values.
        String originCurrentKey = PrefetchValueResolver.buildCacheKey(params, cacheKey);

        PrefetchValueResolver.resolveUrls(params, uri, hooks);

        String fullUrl = PrefetchValueResolver.buildCacheKey(params, cacheKey);
        // Without a key the model could not be stored or looked up, so nothing is added.
        if (TextUtils.isEmpty(fullUrl)) {
            return;
        }

        // 删除老的缓存
        deleteStale(fullUrl, config.optInt("cacheIgnoreAppUpgrade"));

        // 清理过期的缓存对象
        PrefetchModelStore.getInstance().cleanExpired();

        // Any existing model for this key, looked up after expired ones have been cleaned.
        PrefetchModel target = PrefetchModelStore.getInstance().getModel(fullUrl);

        // The integer is used as the ordinal of PrefetchCacheMode; a missing field gives 0, the
        // first constant.
        int index = config.optInt("cacheMode");
        PrefetchCacheMode modes = PrefetchCacheMode.values()[index];

        cacheTime = this.computeCacheTime(cacheTime, modes);

        // The same cache setup means the same mode and, when the existing model has no
        // primeCacheTimeStr, the same computed cacheTime in milliseconds; otherwise it means an
        // identical primeCacheTimeStr.
        boolean isSameModel = target != null
                && modes == target.cacheMode
                && (TextUtils.isEmpty(target.primeCacheTimeStr)
                ? cacheTime == target.cacheTime : target.primeCacheTimeStr.equals(primeCacheTimeStr));

        // 合并重复预请求 同accountId 同cacheTime
        if (target != null && target.isDataNoExpired() &&
                isSameModel && target.accountId.equals(getAccountId()) &&
                target.prefetchStatus != PrefetchStatus.INVALID) {
            // A duplicate prefetch is dropped: the existing model is unexpired, has the same cache
            // setup, belongs to the same account and is not INVALID.
            return;
        }

        // When the page URL carries metrics_start_time, it becomes baseTime for speed reporting;
        // otherwise the start time passed in is used.
        String requestTime = Uri.parse(url).getQueryParameter("metrics_start_time");

        target = new PrefetchModel();

        target.primeCacheTimeStr = primeCacheTimeStr;
        target.speedEventMap.put("startPNTime", start);
        target.speedEventMap.put("startParseTime", tar);
        // 添加埋点配置
        target.speedMonitor = config.optString("speedMonitor");

        target.baseTime = TextUtils.isEmpty(requestTime) ? start : Long.parseLong(requestTime);

        target.hook = hooks;
        target.VAR = VAR;
        target.prefetchStatus = PrefetchStatus.INIT;
        target.cacheMode = modes;
        // The model is placed in the store before its fields are filled; addModel's lock covers
        // the rest of the setup.
        PrefetchModelStore.getInstance().putModel(fullUrl, target);
        PrefetchLogger.info("Model Add:" + fullUrl);

        target.setPrefetchTimeStamp();

        target.biz = biz;
        target.bundleName = bundleName;
        target.component = component;
        // 上层Bundle配置处理
        target.requestType = config.optString("type");
        // A non-empty responseHandlerList takes precedence; the single responseHandler is read
        // only when the list is missing or empty, and its name is "" when that is absent too.
        target.responseHandlerList = config.optJSONArray("responseHandlerList"); // 支持可以用数组配置多个处理器
        if (target.responseHandlerList == null || target.responseHandlerList.length() == 0) {
            JSONObject json = config.optJSONObject("responseHandler");// 单个配置
            if (json != null) {
                target.responseHandlerName = json.optString("name");
                target.responseHandlerParams = json.optJSONObject("params");
            } else {
                target.responseHandlerName = "";
            }
        }
        // Milliseconds, as returned by computeCacheTime.
        target.cacheTime = cacheTime; // 单位毫秒
        target.fullUrl = fullUrl;
        target.originUrl = originCurrentKey;
        // Stored so that fetchModel and the duplicate check can refuse data that was fetched for
        // another account.
        target.accountId = getAccountId();
        // 请求参数
        target.requestJson = params;
        target.schemaUrl = url;
        // 触发条件
        target.condition = config.optString("condition");
        // 依赖声明
        target.provide = config.optString("provide");
        // Keys of the models whose provided data this model needs; feedConsumedData reads them.
        target.consumeList = PrefetchValueResolver.splitExpressions(config.optString("consume"));
        // A wildcard template built from params; matchModel prunes both sides by it before
        // comparing.
        target.filterMap = (Map<String, Object>)PrefetchValueResolver.toWildcardMap(params);

        // A model without pending dependencies is prepared and requested right away by the
        // prepareModel call below; otherwise it waits in WAIT until pollModels promotes it.
        if (target.isNoPreDependent()) {
            target.prefetchStatus = PrefetchStatus.PREPARE;
            PrefetchLogger.info("Model Prepare:" + fullUrl);
        } else {
            //里程碑变更
            target.prefetchStatus = PrefetchStatus.WAIT;
            PrefetchLogger.info("Model Wait:" + fullUrl);
        }
        prepareModel(target);
    }

    /**
     * 返回cacheTime
     */
    public final long computeCacheTime(long ct, PrefetchCacheMode mode) {
        // Worked values: 30 seconds gives 30000 ms; 0 or a negative value gives 10000 ms in
        // DEFAULT mode and 86400000 ms (one day) in any other mode.
        long time = ct;
        if (time <= 0) {
            time = (mode == PrefetchCacheMode.DEFAULT) ? 10000 : (1000 * 60 * 60 * 24);
        } else {
            // cttime单位是秒
            time *= 1000;
        }
        return time;
    }

    /**
     * 绑定activity，持有一个弱引用
     */
    public final void bindActivity(Activity activity) {
        // A null activity is ignored entirely, so neither initialization nor binding happens.
        if (activity == null) {
            return;
        }
        initialize(activity.getApplicationContext());
        if (activityRef != null) {
            // The same activity keeps its reference; a different one replaces it, clearing the old
            // reference first.
            if (activity == activityRef.get()) {
                return; // same foreground
            } else {
                // replace foreground
                activityRef.clear();
            }
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 删除缓存
     */
    public final void removeModelFromCache(PrefetchModel model) {
        // The store is updated before the index is rewritten, so the index no longer lists this
        // key; the model's own disk entry is removed last.
        PrefetchModelStore.getInstance().removeModel(model.fullUrl);
        saveModelSet();
        storage.remove(model.fullUrl);
    }

    /**
     * 接收上层Activity，并做初始化
     */
    public void prefetchAsync(final Activity activity, final Uri uri) {
        // Checked on the caller's thread; the provider's lookup of bundle key and component runs
        // on the executor.
        if (!shouldPrefetch(uri)) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String bundleKey = getProvider().getBundleKey(uri);
                String component = getProvider().getComponent(uri);
                // Without both a bundle key and a component, there is nothing to look up or match.
                if (TextUtils.isEmpty(bundleKey) || TextUtils.isEmpty(component))
                    return;

                // A missing bundle gives null; prefetchFromBundle then only binds the activity.
                MRNBundle bundle = MRNBundleManager.createInstance(appContext).getBundle(bundleKey);
                prefetchFromBundle(activity, bundle, uri, component);
            }
        });
    }

    /**
     * Like prefetchAsync, but the caller already supplies the bundle and component, so no provider
     * lookup is needed.
     */
    public void prefetchBundle(final Activity activity, final MRNBundle bundle, final Uri uri, final String component) {
        if (!shouldPrefetch(uri))
            return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                prefetchFromBundle(activity, bundle, uri, component);
            }
        });
    }

    /**
     * 解析指定的PN配置并缓存，在线程中执行
     *
     * @param pnConfig  PN配置
     * @param schema    预取url
     * @param bizName   业务名字
     * @param bundle    bundle名字
     * @param component 组件名字
     */
    public void prefetchFromSchema(final JSONObject pnConfig,
                                   final String schema,
                                   final String bizName,
                                   final String bundle,
                                   final String component
    ) {
        // The schema is parsed here only for the gate; addModel parses it again on the executor.
        if (!shouldPrefetch(Uri.parse(schema))) {
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (matchesComponent(pnConfig, component)) {
                    Long now = System.currentTimeMillis();
                    JSONObject params = pnConfig.optJSONObject("params");
                    addModel(pnConfig, params, schema, bizName, bundle, component, now);
                }
            }
        });
    }

    /**
     * 完成model，返回评价
     */
    public final void finishModel(PrefetchModel model) {
        // A null model does nothing. A DEFAULT-mode model is marked INVALID first, so its report
        // carries that state; every model is then reported and removed from memory and disk.
        if (model != null) {
            // 默认模式失败快速失效
            if (model.cacheMode == PrefetchCacheMode.DEFAULT) {
                model.prefetchStatus = PrefetchStatus.INVALID;
                PrefetchLogger.info("Model Invalid:" + model.fullUrl);
            }

            reportModel(model);
            // 失效删除缓存
            removeModelFromCache(model);
            PrefetchLogger.info("Model Call Back:" + model.fullUrl);
        }
    }

    /**
     * 从map里面取得缓存对象数据
     */
    public final PrefetchModel findModel(String uri, String schema, JSONObject config) {
        // Tries the exact key first, then any key that starts with the key plus "__"; for "k", the
        // key "k__2" is also tried. If nothing matches, the last model examined is returned with
        // isMatch false, which fetchModel counts as a parameter mismatch.
        PrefetchModel target = PrefetchModelStore.getInstance().getModel(uri);

        if (matchModel(schema, config, target)) {
            return target;
        }

        // 按前缀查找其他缓存对象
        Map<String, PrefetchModel> cache = PrefetchModelStore.getInstance().getModelMap();
        for (String otherKey : cache.keySet()) {
            // 找以当前url开头的所有缓存地址，看有没有匹配的
            if (otherKey.startsWith(uri + "__")) {
                target = cache.get(otherKey);
                if (matchModel(schema, config, target)) {
                    return target;
                }
            }
        }
        PrefetchDebugManager.getInstance().flushParams();
        return target;
    }

    /**
     * 判断收到的请求参数和缓存对象是否匹配
     */
    public final boolean matchModel(String component, JSONObject args, PrefetchModel target) {
        //注意实体和缓存对象都可能是map
        if (target != null) {
            // isMatch is reset on each comparison, because fetchModel reads it to choose status 4.
            target.isMatch = false;
            if (target.prefetchStatus != PrefetchStatus.INVALID && target.requestMap != null) {
                try {
                    // The incoming args are resolved with the model's hooks. Both sides are then
                    // pruned to filterMap, so only fields in the template are compared.
                    HashMap map1 = (HashMap) PrefetchValueResolver.resolveValue(args, null, target.hook);
                    PrefetchValueResolver.pruneByTemplate(map1, target.filterMap);

                    // A copy is compared so that lowercasing headers and pruning do not change
                    // requestMap.
                    Map<String, Object> map2 = PrefetchValueResolver.copyMap(target.requestMap);
                    // headers需要统一转为小写
                    Object headers = map2.get("headers");
                    if (headers != null) {
                        map2.put("headers", lowerCaseKeys(headers));
                    }

                    PrefetchValueResolver.pruneByTemplate(map2, target.filterMap);

                    // A match starts the debug page tracking. A mismatch logs and records both
                    // maps for debugging.
                    if (map1.equals(map2)) {
                        PrefetchDebugManager.getInstance().startPage(target.schemaUrl);
                        target.isMatch = true;
                        return true;
                    }

                    PrefetchLogger.info("Compare Fail:" + target.fullUrl + "," + map2 + "," + map1);
                    PrefetchDebugManager.getInstance().recordParams(target.schemaUrl, map2, map1);
                } catch (Exception e) {
                    // Any failure, such as the result not being a HashMap, is logged and counts as
                    // no match.
                    PrefetchLogger.error(e);
                }
            }
        }
        return false;
    }

    /**
     * 实现fetch请求
     */
    public synchronized boolean fetchModel(String component, JSONObject config, @NonNull final PrefetchCallback callback) {
        // Marks when the page asked for data; it is recorded as interceptTime on a found model.
        Long now = System.currentTimeMillis();
        // 取数据
        String target = this.buildFetchKey(config);
        PrefetchLogger.info("Model Fetch:" + target);

        //清理无用缓存
        PrefetchModelStore.getInstance().cleanExpired();
        // 是否命中
        boolean isHit = false;
        // 是否等待进行中的请求
        boolean isWaiting = false;
        // 0-命中或等待请求，1-未就绪，2-accountId不一致，3-已失效，4-参数不匹配，5-无缓存对象
        int status = 5;
        // 缓存结果
        Object result = null;
        String errCode = null;

        PrefetchModel model = findModel(target, component, config);

        // Wraps the caller's callback. Failure also finishes the model. Success sends speed data,
        // invalidates DEFAULT-mode models, reports, and refreshes UPDATE-mode models. When the
        // request is still in flight, this wrapper is stored as model.callback.
        final PrefetchCallback cb = new PrefetchCallback() {
            @Override
            public void onFailure(String errorCode, String extraMessage) {
                callback.onFailure(errorCode, extraMessage);
                finishModel(model);
            }

            @Override
            public void onSuccess(@Nullable JSONObject result) {
                callback.onSuccess(result);
                model.speedEventMap.put("endPNTime", System.currentTimeMillis());
                //更新model
                if (model != null) {
                    if (!TextUtils.isEmpty(model.speedMonitor)) {
                        sendSpeedEvent(model.speedEventMap, model.bundleName, model.speedMonitor, model.baseTime);
                    }

                    if (model.cacheMode == PrefetchCacheMode.DEFAULT) {
                        //里程碑变化
                        model.prefetchStatus = PrefetchStatus.INVALID;
                        PrefetchLogger.info("Model Invalid:" + target);
                    }
                    reportModel(model);
                    refreshIfNeeded(model);
                }
                PrefetchLogger.info("Model Call Back:" + target);
            }
        };

        // Checks run in order: account, then validity, then parameter match, then availability of
        // the result. The first check that fails sets the status.
        if (model != null) {
            model.speedEventMap.put("interceptTime", now);
            // 验证登录账号，需要一致
            if (!getAccountId().equals(model.accountId)) {
                // accountId不一致
                status = 2;
            } else if (model.prefetchStatus == PrefetchStatus.INVALID) {
                //已失效
                status = 3;
            } else if (!model.isMatch) {
                status = 4;
            } else {
                result = model.getResult();
                errCode = model.errorCode;
                // A stored JSONObject result or a stored error code both count as a hit.
                if ((result != null && result instanceof JSONObject)
                        || errCode != null) {
                    isHit = true;
                    status = 0;
                } else if (model.prefetchStatus == PrefetchStatus.ING && model.callback == null) {
                    // 请求进行中，等待回调
                    model.callback = cb;
                    isWaiting = true;
                    status = 0;
                } else {
                    status = 1;
                }
            }
            // 统计打点
            model.statisticsValid = isHit || isWaiting;
            model.statisticsReady = !isWaiting;
            model.availability = status;

            model.setReceiveTime();
            PrefetchDebugManager.getInstance().increaseCounter(model.statisticsValid);
        }

        // Returns true when the caller will get a callback, either now or when the request
        // finishes.
        boolean success = isHit || isWaiting;
        // 命中时直接执行回调
        if (success) {
            // 命中缓存
            PrefetchLogger.info("Model Fetch S:" + target);
            if (isHit) {
                if (result != null) {
                    cb.onSuccess((JSONObject) result);
                } else if (errCode != null) {
                    // A stored error is delivered as a failure; the wrapper finishes the model and
                    // it is then removed again.
                    cb.onFailure(errCode, model.extraMsg);
                    removeModelFromCache(model);
                }
            }
        } else {
            PrefetchLogger.info("Model Fetch E:" + target + "-" + status);
            // On a miss the model, which may be null, is reported and dropped, so the next
            // prefetch can create a fresh one.
            finishModel(model);
        }

        return success;
    }

    /**
     * 用eventMap参数反馈监控系统
     */
    public final synchronized void sendSpeedEvent(Map eventMap, String bundle, String speedMonitor, Long baseTime) {
        // The app id string must parse as an int, or parseInt throws.
        PrefetchSpeedEvent event = new PrefetchSpeedEvent(appContext, Integer.parseInt(PrefetchValueResolver.getAppIdString()));

        // For example, bundle "shop" and monitor "list" give the event name
        // "gcpn_speed_shop_list".
        String prefetch = "gcpn_speed_" + bundle + "_" + speedMonitor;
        event.startEvent(prefetch, baseTime);
        int i = 1;
        // Events are numbered from 1 in the map's iteration order; every value must be a Long.
        for (Object ent : eventMap.entrySet()) {
            Map.Entry entry = (Map.Entry) ent;
            event.addEvent(prefetch, i, (Long) entry.getValue());
            i++;
        }
        event.sendEvent(prefetch);
    }

    /**
     * 可用性数据上报
     */
    public final void reportModel(PrefetchModel model) {
        // GCPNValid is always sent. Ready and reduce times are added only for valid models, and
        // the ahead, rest and await times only for DEFAULT mode.
        if (model != null) {
            MetricMonitorService monitor = PrefetchMetricsFactory.create(appContext);
            monitor.addValues("GCPNValid", Arrays.asList(model.statisticsValid ? 1f : 0f));

            if (model.statisticsValid) {
                float ready = model.statisticsReady ? 1f : 0f;
                monitor.addValues("GCPNReady", Arrays.asList(ready))
                        .addValues("GCPNReduceTime", Arrays.asList((float) model.getReduceTime()));
                if (model.cacheMode == PrefetchCacheMode.DEFAULT) {
                    monitor.addValues("GCPNAheadTime", Arrays.asList((float) model.getAheadTime()))
                            .addValues("GCPNRestTime", Arrays.asList((float) model.getRestTime()))
                            .addValues("GCPNAwaitTime", Arrays.asList((float) model.getAwaitTime()));
                }
            }

            PrefetchCacheMode mode = model.cacheMode;
            // The cache mode is tagged by its ordinal, or "" when it is unset.
            monitor.addTags("url", model.fullUrl)
                    .addTags("originUrl", model.originUrl)
                    .addTags("biz", model.biz)
                    .addTags("bundleName", model.bundleName)
                    .addTags("component", model.component)
                    .addTags("cacheMode", mode != null ? mode.ordinal() + "" : "")
                    .addTags("availability", model.availability + "")
                    .send();
            PrefetchDebugManager.getInstance().addModel(model);
        }
    }

    /**
     * 删除老版本缓存
     */
    public final void deleteStale(String key, int cacheIgnoreAppUpgrade) {
        // With cacheIgnoreAppUpgrade equal to 1, or storage disabled, the disk entry is kept.
        if (storage.isEnabled() && cacheIgnoreAppUpgrade != 1) {
            storage.remove(key);
        }
    }

    public List<String> getProviderNames() {
        if (providerNames == null) {
            // Read from the provider once, then cached for later calls.
            providerNames = getProvider().getSupportedBizList();
        }
        return providerNames;
    }

    /**
     * 返回当前accountId
     */
    public final String getAccountId() {
        // A null or empty id becomes "", so the account comparisons in addModel and fetchModel
        // always compare strings.
        String id = getProvider().getUserId2();
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /**
     * 返回provider。未设置provider，尝试通过SPI加载provider，
     * SPI也未加载到provider，则使用默认provider
     */
    public PrefetchBridge getProvider() {
        // A ServiceLoader result is used only when exactly one implementation is found; zero or
        // several lead to the default bridge.
        if (provider == null) {
            // 使用SPI，获取用户设置的provider
            List<PrefetchBridge> instances = ServiceLoader.loadInstances(PrefetchBridge.class, null);
            if (instances != null) {
                if (instances.size() == 1) {
                    provider = instances.get(0);
                } else {
                    PrefetchLogger.warn("Invalid IPrefetchProvider config");
                }
            }
        }

        if (provider == null) {
            // SPI获取不到provider，使用默认provider
            provider = new DefaultPrefetchBridge();
        }

        return provider;
    }

    public final String buildFetchKey(JSONObject config) {
        // With a null extra key, a fetch config and a prefetch config without extraKey produce the
        // same key for the same parameters.
        return PrefetchValueResolver.buildCacheKey(config, null);
    }

    public Gson getGson() {
        return gson;
    }

    public PrefetchDataStore getDataStore() {
        // Null until the constructor's first executor task has run.
        return dataStore;
    }

    public String requestFromProvider(String arg, String name, JSONObject args) {
        // Passes the currently bound Activity, which may be null, to the host bridge.
        return getProvider().getJsApiResult(getActivity(), arg, name, args);
    }

    public String requestProvider(String arg, String name) {
        // Uses the application context saved at initialization.
        return getProvider().getResourcePath(appContext,arg, name);
    }

    /**
     * A request URL or host as prefetch uses it: the debug host in debug mode.
     */
    public String processUrl(String url) {
        return applyDebugEnv(url);
    }

    /**
     * "KNB.api=>key": the value of key from the host API.
     */
    public String getKnbValue(String api, String key, JSONObject params) {
        return requestFromProvider(api, key, params);
    }

    /**
     * "MC.area=>key": the host's MainBoard value of key.
     */
    public String getMcValue(String area, String key) {
        // The area argument is not used; only the key is passed to the provider.
        return queryProvider(key);
    }

    /**
     * "CUSTOM=>name.path": a value of the shared data store (VAR or a model's provided data).
     */
    public String getCustomValue(String path) {
        PrefetchDataStore store = getDataStore();
        // Null is returned while the data store does not exist yet.
        return store != null ? store.getValue(path) : null;
    }

    public PrefetchJsEngine getJsEngine() {
        // Created on first use and reused afterwards.
        if (jsEngine == null) {
            jsEngine = new PrefetchJsEngine();
        }
        return jsEngine;
    }

    public PrefetchJsEngine jsEngine;

    public String applyDebugEnv(String debugHost) {
        // The URL changes only when debug mode is on and a debug environment was loaded; otherwise
        // the input is returned as is.
        if (debugMode) {
            // 如果启用开发者模式，使用debug配置的host
            if (debugEnv != null) {
                debugHost = debugEnv.getDebugHost(appContext, debugHost);
            }
        }
        return debugHost;
    }
}
