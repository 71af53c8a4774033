/*
 * Measures the mobile data the app uses while it is in the background, by polling system traffic
 * snapshots and sending a report once the running total reaches a configured byte limit. init runs
 * only when debug is on or the stored Horn settings pass sampling. It registers the trace objects,
 * a broadcast receiver and a foreground listener, then on a worker thread takes a process lock,
 * creates the snapshot recorder, restores saved totals and the summary list, and starts the poll
 * loop. Each background poll below the limit adds the snapshot deltas to the totals and saves
 * them; at the limit an ordered broadcast's result receiver calls reportTraceData. Going to the
 * foreground clears memory and storage through resetTraceData. The totals, snapshots, summaryList,
 * bgStartTime and the flags are shared by the poll task, the worker thread and the listener and
 * broadcast callbacks.
 */
package com.meituan.metrics.traffic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageSerializer;
import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.utils.AppStateUtils;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.net.report.ReportChannelManager;
import com.meituan.metrics.traffic.trace.MetricsTrafficListener;
import com.meituan.metrics.traffic.trace.TrafficStat;
import com.meituan.metrics.traffic.trace.bg.BgSimpleTrafficTrace;
import com.meituan.metrics.traffic.trace.bg.BgTrafficTrace;
import com.meituan.metrics.traffic.trace.bg.BgUriDetailTrafficTrace;
import com.meituan.metrics.traffic.trace.bg.DetailBgTrafficTraceReceiver;
import com.meituan.metrics.util.ProcessLock;
import com.meituan.metrics.util.SysTrafficInfo;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台系统流量统计。
 *
 * <p>进入后台后每32s轮询一次系统流量，总流量达到阈值时上报；</p>
 * <p>切回前台时重置数据。</p>
 */
public class TrafficBgSysManager implements AppBus.OnForegroundListener {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile TrafficBgSysManager instance;

    /**
     * 采样随机数
     */
    public static final double randomSampleRate = Math.random();

    /**
     * Set only by an enabled init. registerTraceReceiver and both broadcast senders dereference
     * it, so they need init to have passed its gate first.
     */
    public Context context;

    /**
     * 上次的流量快照
     */
    @VisibleForTesting
    public SysTrafficInfo lastTrafficSnapshot;

    /**
     * 上次存储的快照
     */
    public SysTrafficInfo lastSavedSnapshot;

    /**
     * 获取系统流量数据的类
     */
    @VisibleForTesting
    public SnapshotRecorder trafficRecorder;

    /**
     * Running background byte totals: overall, sent and received. They are saved to storage after
     * each calculation and read back in init so a restarted process keeps counting. They are
     * zeroed by resetTraceData.
     */
    public long totalBgMobileBytes;
    public long totalTxBgMobileBytes;
    public long totalRxBgMobileBytes;

    /**
     * Read once from the Horn storage channel in init. Reaching it triggers the report and stops
     * further accumulation for the background period.
     */
    public long totalBgTrafficLimit;

    /**
     * Set by an enabled init right after the worker task is posted, before that task finishes.
     * While it is false, resetTraceData does nothing.
     */
    public volatile boolean started;
    /**
     * Trace objects keyed by name, filled in init. It is a concurrent map because the worker,
     * executor and callback threads all iterate it.
     */
    public final Map<String, BgTrafficTrace> traceMap = new ConcurrentHashMap<>();

    private static final String TAG = "TrafficBgSysManager";

    /**
     * Whether the "enableTrace" broadcast has already been sent in the current background period.
     * The poll sends it once and sets this flag; resetTraceData clears it so the next background
     * period sends it again.
     */
    public volatile boolean enableTrace;

    /**
     * Acquired on init's worker thread. It stays held while the poll loop runs and is released
     * only when the loop could not be started.
     */
    public ProcessLock processLock;

    /**
     * Summary entries holding totalBytes, txBytes, rxBytes and ts. They are appended every 10 MiB
     * of background growth, trimmed to maxSummaryCount and saved under "key_bg_sys_trace".
     */
    public LinkedList<HashMap<String, Long>> summaryList = new LinkedList<>();
    public final int maxSummaryCount = 20;

    public final Gson gson = new Gson();

    /**
     * The default instance of the "metrics_bg_sys_traffic_new" channel, set in init. The long
     * getters return 0 and the setters do nothing while it is null.
     */
    public CIPStorageCenter storage;

    /**
     * A single thread, so the trace saves queued by saveTraceToStorage2 run one after another and
     * never overlap.
     */
    public final ExecutorService traceExecutor = Jarvis.newSingleThreadExecutor("bg-traffic-trace");

    /**
     * Set by the poll when it sees the app in the background. It lets the poll run the foreground
     * reset once when the app returns.
     */
    public volatile boolean bgTraceActive; // 是否处于后台
    /**
     * Measured in SystemClock.uptimeMillis time, with 0 meaning unset. It is also saved under
     * "bg_time" so a restarted process can keep the original start.
     */
    public long bgStartTime = 0; // 后台的开始时间

    /**
     * Lazily creates the singleton with double-checked locking on the class object.
     */
    public static TrafficBgSysManager getInstance() {
        if (instance == null) {
            synchronized (TrafficBgSysManager.class) {
                if (instance == null) {
                    instance = new TrafficBgSysManager();
                }
            }
        }
        return instance;
    }

    public TrafficBgSysManager() {

    }


    /**
     * Converts the summary list to and from JSON with Gson. The TypeToken keeps the generic
     * element types so values come back as Long. Deserialisation logs any failure and returns
     * null, which loadSummaryList turns into an empty list.
     */
    public final StorageSerializer<LinkedList<HashMap<String, Long>>> summaryStorageConverter = new StorageSerializer<LinkedList<HashMap<String, Long>>>() {

        @Override
        public LinkedList<HashMap<String, Long>> deserializeFromString(String json) {
            LinkedList<HashMap<String, Long>> fromJson = null;
            try {
                fromJson = gson.fromJson(json, new TypeToken<LinkedList<HashMap<String, Long>>>() {
                }.getType());
            } catch (Throwable e) {
                Logger.getInstance().logError(TAG, "deserializeFromString error:", e);
            }
            return fromJson;
        }

        @Override
        public String serializeAsString(LinkedList<HashMap<String, Long>> list) {
            return gson.toJson(list);
        }
    };

    /**
     * Deletes the saved summary list from the mode-1 instance of the channel, the same instance
     * that loadSummaryList and saveSummaryList use, not the `storage` field.
     */
    public final void removeTraceStorage() {
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), "metrics_bg_sys_traffic_new", 1);
        cipStorageCenter.remove("key_bg_sys_trace");
    }

    /**
     * Each trace clears its own saved data first. Then resetTraceData clears the manager's totals
     * and summary, which does nothing unless init was enabled.
     */
    public void clearAllTraces() {
        TrafficBgSysManager trafficTraceManager = TrafficBgSysManager.getInstance();
        Collection<BgTrafficTrace> values = trafficTraceManager.getTraceMap().values();
        for (BgTrafficTrace trace : values) {
            trace.clearTraceStorage();
        }
        resetTraceData();
    }

    /**
     * 开启或关闭所有Trace
     *
     * @param enable enable
     */
    public void setAllTraceEnabled(boolean enable) {
        TrafficBgSysManager trafficTraceManager = TrafficBgSysManager.getInstance();
        Collection<BgTrafficTrace> values = trafficTraceManager.getTraceMap().values();
        for (BgTrafficTrace trace : values) {
            if (trace.isEnabled() != enable) {
                trace.setEnabled(enable);
            }
        }
    }

    /**
     * Returns the saved background start uptime, or 0 when nothing is saved or storage was never
     * set up.
     */
    public final long getBgStartTimeStorage() {
        if (storage != null) {
            return storage.getLong("bg_time", 0);
        }
        return 0;
    }

    public final long getStorageLong(String key) {
        if (storage != null) {
            return storage.getLong(key, 0);
        }
        return 0;
    }


    /**
     * Horn callback. It reads the nested "bg_mobile_traffic_config" object and writes the enable
     * flag (default false), the rate (default -1) and the limit (default 104857600 bytes, i.e. 100
     * * 1024 * 1024) into the horn channel. isHornEnabled and getBgTrafficLimit read these from
     * storage, so totalBgTrafficLimit, which is read once in init, does not change afterwards. A
     * missing object or bad JSON throws JSONException before any write, so the stored values stay
     * as they were.
     */
    @VisibleForTesting
    public void parseHornConfig(Context context, boolean isSuccess, String config) {
        try {
            if (!isSuccess || TextUtils.isEmpty(config) || context == null) {
                return;
            }
            CIPStorageCenter storage = CIPStorageCenter.instance(context, "metrics_bg_mobile_traffic_horn", 2);
            JSONObject jsonObject = new JSONObject(config).getJSONObject("bg_mobile_traffic_config");
            boolean enable = jsonObject.optBoolean("enable_bg_mobile_traffic", false);
            double rate = jsonObject.optDouble("bg_mobile_traffic_rate", -1);
            long trafficLimit = jsonObject.optLong("bg_mobile_traffic_limit", 104857600L);
            storage.setBoolean("enable_bg_mobile_traffic", enable);
            storage.setDouble("bg_mobile_traffic_rate", rate);
            storage.setLong("bg_mobile_traffic_limit", trafficLimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing at all unless the debug flag is on or isHornEnabled passes, in which case
     * started stays false and every storage helper becomes a no-op.
     */
    public void init(@NonNull final Context context) {
        if (MetricsManager.debug || isHornEnabled(context)) {
            this.context = context;
            this.storage = CIPStorageCenter.instance(context, "metrics_bg_sys_traffic_new");

            this.totalBgTrafficLimit = getBgTrafficLimit(context);
            // Registers ten traces: six BgTrafficTrace, three BgSimpleTrafficTrace and one
            // BgUriDetailTrafficTrace under "URIDetail", which putTopProcessInfo leaves out.
            traceMap.put("mtWebview", new BgTrafficTrace("mtWebview"));
            traceMap.put("pike", new BgTrafficTrace("pike"));
            traceMap.put("shark", new BgTrafficTrace("shark"));
            traceMap.put("cronetMetrics", new BgTrafficTrace("cronetMetrics"));
            traceMap.put("IMSocket", new BgTrafficTrace("IMSocket"));
            traceMap.put("downloadManager", new BgTrafficTrace("downloadManager"));
            traceMap.put("novel", new BgSimpleTrafficTrace("novel"));
            traceMap.put("vod", new BgSimpleTrafficTrace("vod"));
            traceMap.put("URIDetail", new BgUriDetailTrafficTrace());
            traceMap.put("mtlive", new BgSimpleTrafficTrace("mtlive"));
            // The receiver and the foreground listener are registered on the calling thread before
            // the worker task is posted.
            registerTraceReceiver();
            AppBus.getInstance().registerForegroundListener(this);
            Executor fetchExecutor = Jarvis.obtainExecutor();
            fetchExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean loopScheduled = false;
                    try {
                        // If the app is already in the background at init, the start time is
                        // recorded and every trace is switched on before polling begins.
                        if (AppStateUtils.isBackground(TrafficBgSysManager.this.context)) {
                            TrafficBgSysManager.this.updateBgStartTime();
                            getInstance().setAllTraceEnabled(true);
                        }
                        // The lock is named "bg_traffic_process.lock". What happens to it depends
                        // on the finally block below.
                        TrafficBgSysManager.this.processLock = ProcessLock.acquire(TrafficBgSysManager.this.context, "bg_traffic_process.lock");
                        SnapshotRecorder snapshotRecorder = SnapshotRecorderFactory.create(TrafficBgSysManager.this.context);
                        TrafficBgSysManager.this.trafficRecorder = snapshotRecorder;
                        // Restores the totals from the same keys that calculateBgMobileBytes and
                        // resetTraceData write, so counting continues after a process restart.
                        TrafficBgSysManager.this.totalBgMobileBytes = TrafficBgSysManager.this.getStorageLong("metrics_bg_sys_traffic_new");
                        TrafficBgSysManager.this.totalTxBgMobileBytes = TrafficBgSysManager.this.getStorageLong("metrics_bg_sys_traffic_tx_new");
                        TrafficBgSysManager.this.totalRxBgMobileBytes = TrafficBgSysManager.this.getStorageLong("metrics_bg_sys_traffic_rx_new");

                        TrafficBgSysManager.this.loadSummaryList();
                        Logan.w("TrafficBgSysManager获取到进程锁的进程" + ProcessUtils.getCurrentProcessName() + "totalBgMobileBytes" + totalBgMobileBytes + "totalTxBgMobileBytes" + totalTxBgMobileBytes + "totalRxBgMobileBytes" + totalRxBgMobileBytes, 3);
                        // loopScheduled becomes true only after the loop is scheduled. If an
                        // IOException occurs earlier, or any other throwable, the finally block
                        // releases the lock.
                        TrafficBgSysManager.this.updateSystemTrafficLoop();
                        loopScheduled = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The lock stays held while the poll loop runs in this process.
                        if (!loopScheduled && TrafficBgSysManager.this.processLock != null) {
                            TrafficBgSysManager.this.processLock.release();
                        }
                    }

                }
            });
            // Set as soon as the task is posted, so resetTraceData can run before the recorder and
            // the saved totals are loaded.
            started = true;
        }
    }


    /**
     * Reads the saved list with an empty list as the default. Either a thrown error or a null from
     * the converter leaves summaryList as a non-null empty list.
     */
    public final void loadSummaryList() {
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), "metrics_bg_sys_traffic_new", 1);
        try {
            summaryList = cipStorageCenter.getObject("key_bg_sys_trace", summaryStorageConverter, new LinkedList<HashMap<String, Long>>());
        } catch (Throwable throwable) {
            Logger.getInstance().log(TAG, "initBgSysTraceFromStorage error:", throwable);
        } finally {
            if (summaryList == null) {
                summaryList = new LinkedList<>();
            }
        }
    }

    /**
     * Registers the Horn callback on each call, then decides from the values already saved by an
     * earlier callback. Tracking is on only when the flag is true and the rate is greater than
     * randomSampleRate. A rate of 1.0 always passes, because Math.random() is below 1.
     */
    @VisibleForTesting
    public boolean isHornEnabled(Context context) {
        Horn.register("metrics_bg_mobile_traffic_horn", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                parseHornConfig(context, b, s);
            }
        });
        CIPStorageCenter storage = CIPStorageCenter.instance(context, "metrics_bg_mobile_traffic_horn", 2);
        boolean enableTraffic = storage.getBoolean("enable_bg_mobile_traffic", false);
        double rate = storage.getDouble("bg_mobile_traffic_rate", -1);
        return enableTraffic && rate > randomSampleRate;
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public final void registerTraceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bgTraffic");
        DetailBgTrafficTraceReceiver detailBgTrafficTraceReceiver = new DetailBgTrafficTraceReceiver();
        context.registerReceiver(detailBgTrafficTraceReceiver, intentFilter);
    }

    /**
     * Builds the "trace" JSON from background minutes, the summary list and each trace's data.
     * putTopProcessInfo then reads arrays named "bg_" plus each map key from that same JSON, so it
     * must run after putTraces. The event is reported with totalBgMobileBytes as its value.
     */
    public final void reportTraceData() {
        JSONObject allBgMobileTrafficTrace = new JSONObject();
        HashMap<String, Object> option = new HashMap<>();

        Logan.w("TrafficBgSysManager后台时间 上报开始时间" + bgStartTime, 3);
        Logan.w("TrafficBgSysManager后台时间 上报 结束时间" + SystemClock.uptimeMillis(), 3);
        // If bgStartTime was 1,000,000 ms and uptime is now 4,600,000 ms, the 3,600,000 ms
        // difference gives 60 minutes, which falls in the "M_60" bucket. If bgStartTime is 0, the
        // result is the whole uptime.
        long changeToMinutes = TimeUnit.MILLISECONDS.toMinutes(SystemClock.uptimeMillis() - bgStartTime);
        try {
            allBgMobileTrafficTrace.put("bgMinutes", changeToMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putSummaryList(allBgMobileTrafficTrace);
        putTraces(bgStartTime, allBgMobileTrafficTrace);
        Logger.getInstance().log(TAG, "reportData bgStartTime:", bgStartTime);

        // 上报的数据
        putTopProcessInfo(allBgMobileTrafficTrace, option);
        option.put("bgMinutesStatus", getBgMinutesStatus(changeToMinutes));

        Logger.getInstance().log(TAG, "reportData option:", option);
        Logan.w("TrafficBgSysManager" + "option" + option, 3);

        // "trace" is added after the option log lines, so those lines hold only the summary
        // fields.
        option.put("trace", allBgMobileTrafficTrace);
        Logger.getInstance().log(TAG, "reportData allBgMobileTrafficTrace:", allBgMobileTrafficTrace);
        Logan.w("TrafficBgSysManager" + "数据上报 allBgMobileTrafficTrace" + allBgMobileTrafficTrace, 3);
        Log kLogBuild = new Log.Builder("")
                .optional(option)
                .lv4LocalStatus(true)
                .reportChannel(ReportChannelManager.getInstance().getChannel())
                .tag("mobile.traffic.trace.background")
                .value(totalBgMobileBytes)
                .build();
        BabelClient.report(kLogBuild);
    }

    /**
     * The set of calls a system-traffic trace listener supports. A report fetch is keyed by the
     * background start uptime and the report params; saving uses the report params; clearing and
     * an intercept callback complete it.
     */
    public interface ISysTrafficListener extends MetricsTrafficListener {
        Object fetchTraceForReport(long uptimeMillisOfStart, TrafficReportParams trafficReportParams);

        void saveTraceToStorage(TrafficReportParams trafficReportParams);

        void clearTraceStorage();

        void onTrafficIntercepted(TrafficRecord trafficRecord, int interceptResult);
    }


    /**
     * 重置内存数据
     */
    public final void resetTraceData() {
        // Does nothing until an enabled init has set started. Otherwise it clears the totals,
        // summary list, start time and both snapshots in memory and in storage, so the next
        // background period starts from zero. The traces' own storage is cleared only by
        // clearAllTraces.
        if (!started) {
            return;
        }
        Logger.getInstance().log(TAG, "resetData isEnableTrace:", enableTrace);
        Logan.w("TrafficBgSysManager" + "数据重置" + enableTrace, 3);

        // Clearing the flag makes the next background poll send "enableTrace" again.
        if (enableTrace) {
            enableTrace = false;
        }
        lastTrafficSnapshot = null;
        totalBgMobileBytes = 0;
        totalTxBgMobileBytes = 0;
        totalRxBgMobileBytes = 0;
        setStorageLong("metrics_bg_sys_traffic_new", totalBgMobileBytes);
        setStorageLong("metrics_bg_sys_traffic_tx_new", totalTxBgMobileBytes);
        setStorageLong("metrics_bg_sys_traffic_rx_new", totalRxBgMobileBytes);

        summaryList.clear();
        removeTraceStorage();
        bgStartTime = 0;
        setBgStartTimeStorage(bgStartTime);
        lastSavedSnapshot = null;
    }

    /**
     * Does nothing while storage is null, which is the case when init did not pass its gate.
     */
    public final void setStorageLong(String key, long value) {
        if (storage != null) {
            storage.setLong(key, value);
        }
    }

    public final void setBgStartTimeStorage(long time) {
        if (storage != null) {
            storage.setLong("bg_time", time);
        }
    }

    /**
     * Writes to the same mode-1 channel and key that loadSummaryList reads and removeTraceStorage
     * deletes.
     */
    public final void saveSummaryList(LinkedList<HashMap<String, Long>> summaryList) {
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), "metrics_bg_sys_traffic_new", 1);
        cipStorageCenter.setObject("key_bg_sys_trace", summaryList, summaryStorageConverter);
    }


    /**
     * Sends a "bgTraffic" broadcast whose "type" extra is "enableTrace", "saveTrace" or
     * "disableCleanResetTrace" in this class. Any throwable is printed and swallowed, so a failed
     * send never stops the poll.
     */
    public final void sendTraceBroadcast(String type) {
        try {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.setAction("bgTraffic");
            context.sendBroadcast(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sends an ordered broadcast with its own final receiver. Android calls that receiver after
     * the ordered receivers have handled "disableSaveTrace", so reportTraceData runs after them.
     */
    public void sendDisableSaveBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("type", "disableSaveTrace");
        intent.setAction("bgTraffic");
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TrafficBgSysManager.this.reportTraceData();
            }
        }, null, Activity.RESULT_OK, null, null);
    }


    /**
     * 更新后台的开始时间
     */
    public final void updateBgStartTime() {
        // uptimeMillis restarts at device boot. A saved value above the current uptime therefore
        // comes from before a reboot, and 0 means never set or reset; both cases start from now. A
        // smaller saved value is kept, as for a process restarted within the same background
        // period. For example, saved 500,000 with now 800,000 keeps 500,000, while saved 900,000
        // with now 20,000 uses 20,000. If the two are equal, bgStartTime is left unchanged.
        long storageBgStartTime = getBgStartTimeStorage();
        long uptimeMillis = SystemClock.uptimeMillis();
        if (uptimeMillis < storageBgStartTime || storageBgStartTime == 0) {
            bgStartTime = uptimeMillis;
            Logan.w("TrafficBgSysManager" + "首次安装或者清除存储或者切前台" + uptimeMillis, 3);

            // 首次安装或者清除storage
        } else if (storageBgStartTime < uptimeMillis) {
            bgStartTime = storageBgStartTime;
            Logan.w("TrafficBgSysManager" + "为进程重启，马上入后台的情况" + bgStartTime, 3);
        }
        setBgStartTimeStorage(bgStartTime);
    }


    /**
     * JSONArray wraps each summary map as a JSONObject, and the numeric ts is replaced by a
     * formatted date string. An entry that throws JSONException keeps its raw value and the loop
     * moves on.
     */
    public final void putSummaryList(JSONObject allBgMobileTrafficTrace) {
        JSONArray summaryListArray = new JSONArray(summaryList);
        int length = summaryListArray.length();
        for (int j = 0; j < length; j++) {
            JSONObject httpObject;
            try {
                httpObject = summaryListArray.getJSONObject(j);
                long ts = httpObject.getLong("ts");
                httpObject.put("ts", TimeUtil.formatDateTime(ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            allBgMobileTrafficTrace.put("bgSysSummaryList", summaryListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each trace gets the background start and the current report params. A null result adds no
     * key, and a JSONException on one trace does not stop the others.
     */
    public final void putTraces(long bgStartTime, JSONObject allBgMobileTrafficTrace) {
        TrafficReportParams params = MetricsManager.getInstance().getConfig().getTrafficReportParams();
        for (BgTrafficTrace trace : traceMap.values()) {
            try {
                Object object = trace.fetchTraceForReport(bgStartTime, params);
                if (object != null) {
                    allBgMobileTrafficTrace.put(trace.getReportKey(), object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onForeground() {
        Logger.getInstance().log(TAG, "onForeground 切到前台了:", started);
        // 切前台
        sendTraceBroadcast("disableCleanResetTrace");
        resetTraceData();
    }


    /**
     * Merges the per-process entries from every trace's "bg_" array by TrafficKey, adding stats
     * for keys that repeat, then puts the fields of the largest entry into option. If nothing
     * beats 0, the fields come from an empty TrafficKey, so the strings are null and enableBgPlay
     * is false.
     */
    public final void putTopProcessInfo(JSONObject allBgMobileTrafficTrace, HashMap<String, Object> option) {
        Set<String> strings = traceMap.keySet();
        HashMap<TrafficKey, TrafficStat> map = new HashMap<>();
        for (String key : strings) {
            try {
                if (TextUtils.equals("URIDetail", key)) {
                    continue;
                }
                JSONArray topProcessJSONArray = allBgMobileTrafficTrace.optJSONArray("bg_" + key);
                if (topProcessJSONArray != null) {
                    for (int k = 0; k < topProcessJSONArray.length(); k++) {
                        Object o = topProcessJSONArray.get(k);
                        if (o instanceof JSONObject) {
                            JSONObject processJSONObject = (JSONObject) o;

                            TrafficKey trafficKey = new TrafficKey();
                            trafficKey.business = key;
                            trafficKey.channel = processJSONObject.optString("channel");
                            trafficKey.enableBgPlay = processJSONObject.optBoolean("enableBgPlay");
                            trafficKey.processName = processJSONObject.optString("processName");
                            trafficKey.upTotal = processJSONObject.optLong("upTotal");
                            trafficKey.downTotal = processJSONObject.optLong("downTotal");
                            // Equal keys only differ in their byte counts, so their traffic is
                            // added to the existing stat.
                            if (map.containsKey(trafficKey)) {
                                TrafficStat trafficStat = map.get(trafficKey);
                                if (trafficStat != null) {
                                    trafficStat.add(trafficKey.downTotal, trafficKey.upTotal, false,true);
                                }
                            } else {
                                map.put(trafficKey, new TrafficStat(trafficKey.downTotal, trafficKey.upTotal, false,true));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a strictly larger total replaces the current pick. A tie keeps whichever entry
        // HashMap iteration reached first.
        long maxTraffic = 0;
        TrafficKey maxKey = new TrafficKey();
        Set<Map.Entry<TrafficKey, TrafficStat>> entries = map.entrySet();
        for (Map.Entry<TrafficKey, TrafficStat> entry : entries) {
            TrafficKey key = entry.getKey();
            TrafficStat value = entry.getValue();
            if (value.total > maxTraffic) {
                maxTraffic = value.total;
                maxKey = key;
            }
        }

        option.put("topProcess", maxKey.processName);
        option.put("topBusiness", maxKey.business);
        option.put("topChannel", maxKey.channel);
        option.put("enableBgPlay", maxKey.enableBgPlay);

        // The up and down figures come from the system snapshot totals, not from the trace
        // entries.
        option.put("upStream", totalTxBgMobileBytes);
        option.put("downStream", totalRxBgMobileBytes);
    }

    /**
     * Identity covers business, channel, enableBgPlay and processName only. downTotal and upTotal
     * carry one entry's bytes and are left out of equals and hashCode, so entries from the same
     * process merge. business is the trace map key, so entries from different traces never merge.
     */
    public static class TrafficKey {

        public String business;

        public String channel;

        public boolean enableBgPlay;

        public String processName;

        public long downTotal;

        public long upTotal;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TrafficKey)) return false;
            TrafficKey trafficKey = (TrafficKey) o;
            return enableBgPlay == trafficKey.enableBgPlay && Objects.equals(business, trafficKey.business) && Objects.equals(channel, trafficKey.channel) && Objects.equals(processName, trafficKey.processName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(business, channel, enableBgPlay, processName);
        }
    }

    /**
     * 计算当前后台的流量情况
     */
    @VisibleForTesting
    public void calculateBgMobileBytes(SysTrafficInfo lastTrafficSnapshot) {
        // Without a baseline there is nothing to subtract from.
        if (lastTrafficSnapshot == null) {
            return;
        }
        Logger.getInstance().log(TAG, "calculateBgMobileBytes 轮询系统的开始点，流量详情:", lastTrafficSnapshot);
        Logan.w("TrafficBgSysManager" + "轮询系统的开始点流量详情" + lastTrafficSnapshot, 3);

        SysTrafficInfo currTrafficSnapshot = new SysTrafficInfo();
        trafficRecorder.takeSnapshot(currTrafficSnapshot, true);
        Logger.getInstance().log(TAG, "calculateBgMobileBytes 轮询系统的结束点，流量详情:", currTrafficSnapshot);
        Logan.w("TrafficBgSysManager" + "轮询系统的结束点流量详情" + currTrafficSnapshot, 3);

        long diffBgMobileBytes = 0;
        // A delta is counted only when both readings are positive, and a drop counts as 0 rather
        // than negative. For example, last 5,000,000 and current 5,800,000 add 800,000, while
        // current 3,000,000 adds nothing. The tx and rx blocks below follow the same rule.
        if (currTrafficSnapshot.backgroundMobileBytes > 0 &&
                lastTrafficSnapshot.backgroundMobileBytes > 0) {
            diffBgMobileBytes = currTrafficSnapshot.backgroundMobileBytes - lastTrafficSnapshot.backgroundMobileBytes;
            if (diffBgMobileBytes <= 0) {
                diffBgMobileBytes = 0;
            }
        }

        long diffTxBgMobileBytes = 0;
        if (currTrafficSnapshot.txBgMobileBytes > 0 &&
                lastTrafficSnapshot.txBgMobileBytes > 0) {
            diffTxBgMobileBytes = currTrafficSnapshot.txBgMobileBytes - lastTrafficSnapshot.txBgMobileBytes;
            if (diffTxBgMobileBytes <= 0) {
                diffTxBgMobileBytes = 0;
            }
        }

        long diffRxBgMobileBytes = 0;
        if (currTrafficSnapshot.rxBgMobileBytes > 0 &&
                lastTrafficSnapshot.rxBgMobileBytes > 0) {
            diffRxBgMobileBytes = currTrafficSnapshot.rxBgMobileBytes - lastTrafficSnapshot.rxBgMobileBytes;
            if (diffRxBgMobileBytes <= 0) {
                diffRxBgMobileBytes = 0;
            }
        }
        Logan.w("TrafficBgSysManager" + "轮询系统diff值，diffBgMobileBytes " + diffBgMobileBytes + " diffTxBgMobileBytes " + diffTxBgMobileBytes + " diffRxBgMobileBytes " + diffRxBgMobileBytes, 3);

        Logger.getInstance().log(TAG, "calculateBgMobileBytes 轮询系统diff值，diffBgMobileBytes:",
                diffBgMobileBytes, "，diffTxBgMobileBytes:", diffTxBgMobileBytes, "，diffRxBgMobileBytes:", diffRxBgMobileBytes);
        totalBgMobileBytes += diffBgMobileBytes;
        totalTxBgMobileBytes += diffTxBgMobileBytes;
        totalRxBgMobileBytes += diffRxBgMobileBytes;

        // The first calculation only sets the summary baseline. After that, raw background bytes
        // growing by more than 10 MiB, say from 40 MiB to 51 MiB, append the cumulative totals
        // with a wall-clock ts, broadcast "saveTrace" and save the list.
        if (lastSavedSnapshot == null) {
            lastSavedSnapshot = currTrafficSnapshot;
        } else {
            long summaryDiff = currTrafficSnapshot.backgroundMobileBytes - lastSavedSnapshot.backgroundMobileBytes;
            if (summaryDiff > 10 * 1024 * 1024) {
                HashMap<String, Long> summaryMap = new HashMap<>();
                summaryMap.put("totalBytes", totalBgMobileBytes);
                summaryMap.put("txBytes", totalTxBgMobileBytes);
                summaryMap.put("rxBytes", totalRxBgMobileBytes);
                summaryMap.put("ts", TimeUtil.currentTimeMillis());
                summaryList.add(summaryMap);

                sendTraceBroadcast("saveTrace");
                Logger.getInstance().log(TAG, "calculateBgMobileBytes 发送持久化数据广播");
                Logan.w("TrafficBgSysManager" + "发送持久化数据广播 ", 3);

                // Trimming after the append keeps at most 20 entries; a 21st drops the oldest.
                if (summaryList.size() > maxSummaryCount) {
                    summaryList.removeFirst();
                }
                saveSummaryList(summaryList);
                lastSavedSnapshot = currTrafficSnapshot;
            }

        }

        // At the limit the baseline is not advanced and the poll stops calculating, so the report
        // is requested once per background period until a reset.
        if (totalBgMobileBytes >= totalBgTrafficLimit) {
            sendDisableSaveBroadcast();
            Logger.getInstance().log(TAG, "calculateBgMobileBytes 数据上报，超过阈值:", totalBgTrafficLimit, "，轮询系统总流量", totalBgMobileBytes);
            Logan.w("TrafficBgSysManager" + "轮询系统总流量达到阈值，数据上报，totalBgMobileBytes " + totalBgMobileBytes + " totalBgTrafficLimit " + totalBgTrafficLimit, 3);
        } else {
            this.lastTrafficSnapshot = currTrafficSnapshot;
            Logger.getInstance().log(TAG, "calculateBgMobileBytes 未达阈值不上报，轮询系统总流量:",
                    totalBgMobileBytes, "，totalTxBgMobileBytes:", totalTxBgMobileBytes, "，totalRxBgMobileBytes:", totalRxBgMobileBytes);
            Logan.w("TrafficBgSysManager" + "轮询系统总流量未达阈值，totalBgMobileBytes" + totalBgMobileBytes + " totalTxBgMobileBytes " + totalTxBgMobileBytes + " totalRxBgMobileBytes " + totalRxBgMobileBytes, 3);
        }
        // The totals are saved on every call, so a restarted process resumes them in init.
        setStorageLong("metrics_bg_sys_traffic_new", totalBgMobileBytes);
        setStorageLong("metrics_bg_sys_traffic_tx_new", totalTxBgMobileBytes);
        setStorageLong("metrics_bg_sys_traffic_rx_new", totalRxBgMobileBytes);
    }


    /**
     * 默认轮询系统流量
     */
    public final void updateSystemTrafficLoop() {
        BackgroundTaskExecutor.INSTANCE.schedule(new Runnable() {
            @Override
            public void run() {
                boolean isInBackground = AppStateUtils.isBackground(TrafficBgSysManager.this.context);
                Logger.getInstance().log(TAG, "updateSystemTrafficLoop 开始轮询 isBg:", isInBackground, "，totalBgMobileBytes:", totalBgMobileBytes, "，totalBgTrafficLimit:", totalBgTrafficLimit);
                Logan.w("TrafficBgSysManager" + "开始轮询了: isBg" + isInBackground + "totalBgMobileBytes: " + totalBgMobileBytes + " totalBgTrafficLimit: " + totalBgTrafficLimit, 3);
                // Once the total reaches the limit, the background branch does nothing more until
                // a foreground reset.
                if (isInBackground) {
                    bgTraceActive = true;
                    if (totalBgMobileBytes < totalBgTrafficLimit) {
                        Logger.getInstance().log(TAG, "updateSystemTrafficLoop 处于后台了");
                        Logan.w("TrafficBgSysManager" + "处于后台 开始轮询计算", 3);
                        // On the first poll of a background period, a start time is set if it is
                        // missing, and the traces are told to begin with "enableTrace".
                        if (!enableTrace) { // 首次
                            if (bgStartTime == 0) {
                                TrafficBgSysManager.this.updateBgStartTime();
                            }
                            TrafficBgSysManager.this.sendTraceBroadcast("enableTrace");
                            enableTrace = true;
                        }
                        // The first poll only takes the baseline, so the first delta is counted
                        // one period later.
                        if (lastTrafficSnapshot == null) {
                            lastTrafficSnapshot = new SysTrafficInfo();
                            trafficRecorder.takeSnapshot(lastTrafficSnapshot, true);
                        } else {
                            TrafficBgSysManager.this.calculateBgMobileBytes(lastTrafficSnapshot);
                        }
                    }
                } else if (bgTraceActive) {
                    // 切前台
                    sendTraceBroadcast("disableCleanResetTrace");
                    resetTraceData();
                    bgTraceActive = false;
                }
            }
        }, 0, 32 * 1000, "allProcessBg");
    }

    /**
     * Bounds are inclusive: 30 gives "M_30", 31 gives "M_60", 120 gives "M_120" and 121 gives
     * "M>120".
     */
    public final String getBgMinutesStatus(long bgMinutes) {
        String bgMinutesStatus;
        if (bgMinutes <= 30) {
            bgMinutesStatus = "M_30";
        } else if (bgMinutes <= 60) {
            bgMinutesStatus = "M_60";
        } else if (bgMinutes <= 120) {
            bgMinutesStatus = "M_120";
        } else {
            bgMinutesStatus = "M>120";
        }
        return bgMinutesStatus;
    }

    /**
     * 获取后台流量阈值
     *
     * @param context context
     * @return bgTraffic
     */
    public final long getBgTrafficLimit(Context context) {
        CIPStorageCenter hornStorage = CIPStorageCenter.instance(context, "metrics_bg_mobile_traffic_horn", 2);
        long bgTrafficLimit = hornStorage.getLong("bg_mobile_traffic_limit", 104857600L);
        return bgTrafficLimit;
    }

    /**
     * Returns the live concurrent map, so callers see and change the manager's own traces.
     */
    public Map<String, BgTrafficTrace> getTraceMap() {
        return traceMap;
    }

    /**
     * 在单线程中保存所有Trace
     */
    public void saveTraceToStorage2() {
        traceExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TrafficBgSysManager trafficTraceManager = TrafficBgSysManager.getInstance();
                Map<String, BgTrafficTrace> trafficTraceMap = trafficTraceManager.getTraceMap();
                TrafficReportParams params = MetricsManager.getInstance().getConfig().getTrafficReportParams();
                for (BgTrafficTrace trace : trafficTraceMap.values()) {
                    trace.saveTraceToStorage(params);
                }
            }
        });
    }
}
