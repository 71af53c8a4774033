/*
 * Base trace for the background mobile traffic of one named source, named with a bg_ prefix, which
 * sums the bytes of matching intercepted records in bgTrafficStats and persists them through
 * TraceParams. setEnable attaches the trace to or detaches it from TrafficListenerRegistry and,
 * when enabling, loads bgStartTime from storage. onTrafficIntercepted then adds to the sums,
 * saveTraceToStorage writes one row tagged with bgStartTime and resets them, and
 * fetchTraceForReport reads the rows for a start time back as JSON. Subclasses reuse the name,
 * bgStartTime and clearTraceStorage while replacing the per-record bookkeeping.
 */
package com.meituan.metrics.traffic.trace.bg;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import com.dianping.networklog.Logan;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.kitefly.b_2;
import com.meituan.android.common.metricx.utils.f_2;
import com.meituan.metrics.BaseMetric;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.traffic.BackgroundTaskExecutor;
import com.meituan.metrics.traffic.TrafficBgSysManager;
import com.meituan.metrics.traffic.TrafficListenerRegistry;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.TrafficReportParams;
import com.meituan.metrics.traffic.trace.DownloadReceiver;
import com.meituan.metrics.traffic.trace.TraceParams;
import com.meituan.metrics.util.SysTrafficInfo;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.common.utils.NetUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgTrafficTrace extends BaseMetric implements TrafficBgSysManager.ISysTrafficListener {

    public final b_2 reporter;

    /**
     * Start of the current background interval, read in setEnable from the bg_time key of
     * metrics_bg_sys_traffic_new, 0 if absent; saved rows carry it in their date column.
     */
    public long bgStartTime;
    /**
     * Running sums since the last save or clear; they are replaced with a fresh instance rather
     * than zeroed.
     */
    public SysTrafficInfo bgTrafficStats = new SysTrafficInfo();

    public BgTrafficTrace(String name) {
        // Every stored type and name comparison uses the prefixed name, so the argument
        // downloadManager gives bg_downloadManager.
        super("bg_" + name);
        reporter = new b_2("bg_" + name, 1, 300000L);
        // The check uses the unprefixed argument, and only the downloadManager trace registers the
        // download receiver.
        if ("downloadManager".equals(name)) {
            registerDownloadReceiver();
        }
    }


    @Override
    public void clearTraceStorage() {
        f_2.d().a("BgTrafficTrace", "clearTraceStorage name:", getName(), "，数据删除");
        String logInfo = "bg_traffic_log处于前台 数据删除" + getName();
        Logan.w(logInfo, 3);
        // Deletes the rows stored under this trace's name, then drops the in-memory sums.
        TraceParams.getInstance().delete(getName());
        bgTrafficStats = new SysTrafficInfo();
    }

    @Override
    public void setEnable(boolean enable) {
        // The enabled flag is set before the trace joins the registry, so callbacks arriving right
        // after registration already pass the isEnable check.
        super.setEnable(enable);
        if (enable) {
            TrafficListenerRegistry.getInstance().addListener(this);
            bgStartTime = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), "metrics_bg_sys_traffic_new").getLong("bg_time", 0L);
        } else {
            TrafficListenerRegistry.getInstance().removeListener(this);
        }
        f_2.d().a("BgTrafficTrace", "setEnable name:", getName(), "，enable: ", enable);
    }

    @SuppressWarnings("unchecked")
    public final LinkedList<ContentValues> queryTraceRows(long startTime) {
        StringBuffer selection = new StringBuffer();
        selection = selection.append("type")
                .append("=?")
                .append(" and ")
                .append("date")
                .append("=?");

        String[] columns = new String[]{"background_mobile", "process_name", "up", "down"};
        String[] selectionArgs = {getName(), String.valueOf(startTime)};

        Pair<String, LinkedList<ContentValues>> cvsListPair = TraceParams.getInstance().query(columns, selection.toString(), selectionArgs, null, null);
        if (TextUtils.isEmpty(cvsListPair.first)) {
            return cvsListPair.second;
        }

        ContentValues cv = new ContentValues();
        cv.put("background_mobile", -1);
        cv.put("up", -1);
        cv.put("down", -1);
        LinkedList<ContentValues> cvsList = new LinkedList<>();
        cvsList.add(cv);
        Map<String, Object> info = new HashMap<>();
        info.put("failMsg", cvsListPair.first);
        reporter.h(info);
        return cvsList;
    }

    @Override
    public Object fetchTraceForReport(long startTime, TrafficReportParams params) {
        LinkedList<ContentValues> cvsList = queryTraceRows(startTime);

        JSONArray detailArray = new JSONArray();
        for (ContentValues cv : cvsList) {
            try {
                // Zero-traffic rows are skipped; a row whose counter column is missing fails on
                // unboxing and is only logged.
                long bgMobile = cv.getAsLong("background_mobile");
                if (bgMobile == 0) {
                    continue;
                }
                JSONObject detail = new JSONObject();
                detail.put("processName", cv.getAsString("process_name"));
                detail.put("backgroundMobileTotal", bgMobile);
                detail.put("upTotal", cv.getAsLong("up"));
                detail.put("downTotal", cv.getAsLong("down"));
                detailArray.put(detail);
            } catch (Throwable e) {
                f_2.d().c(getName(), e);
            }
        }
        params.add(detailArray.toString(), getName() + " fetchTraceForReport" + "bgStartTime" + startTime);
        // Null rather than an empty array signals that nothing qualified; params still records the
        // serialized details.
        if (detailArray.length() > 0) {
            return detailArray;
        }
        return null;
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord data, int mobileNetType) {
        if (!isEnable()) {
            return;
        }

        if (NetUtils.isWifi(MetricsManager.getInstance().getContext())) {
            return;
        }

        TrafficRecord.TrafficDetail detail = data.getDetail();
        if (detail == null) {
            return;
        }

        // Only records whose detail type, prefixed with bg_, equals this trace's name are counted;
        // records without a detail are ignored.
        boolean equals = TextUtils.equals(getName(), "bg_" + detail.type);
        if (!equals) {
            return;
        }
        bgTrafficStats.rxBytes += data.rxBytes;
        bgTrafficStats.txBytes += data.txBytes;
        // Up and down are kept apart and their sum is added to the background total; for example
        // 300 bytes received and 200 sent add 500.
        long total = data.rxBytes + data.txBytes;
        bgTrafficStats.backgroundMobileBytes += total;
        f_2.d().a("BgTrafficTrace", "onTrafficIntercepted getName:", getName(), "，total:", total, "，up:", data.txBytes, "，down:", data.rxBytes, "，businessName:", data
                .businessName, "，url:", data.url);
    }

    @Override
    public void saveTraceToStorage(TrafficReportParams params) {
        // A zero total means nothing was counted since the last save, so no row is written.
        if (bgTrafficStats.backgroundMobileBytes == 0) {
            f_2.d().a("BgTrafficTrace", "saveTraceToStorage total为0，无需更新直接返回，name:", getName());
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", getName());
        // traffic_key repeats the name because this trace keeps a single aggregate row per type,
        // date and process.
        cv.put("traffic_key", getName());
        cv.put("up", bgTrafficStats.txBytes);
        cv.put("down", bgTrafficStats.rxBytes);
        cv.put("background_mobile", bgTrafficStats.backgroundMobileBytes);
        cv.put("date", bgStartTime);
        cv.put("process_name", ProcessUtils.getCurrentProcessName());
        LinkedList<ContentValues> cvsList = new LinkedList<>();
        cvsList.add(cv);
        params.add(bgTrafficStats.toString() + " bgStartTime" + bgStartTime, getName() + " saveTraceToStorage");
        f_2.d().a("BgTrafficTrace", "saveTraceToStorage name:", getName(), "，后台移动流量: ", bgTrafficStats.toString(), "，当前进程", ProcessUtils
                .getCurrentProcessName());
        // The sums are reset once copied into cv, so the next interval starts from zero.
        bgTrafficStats = new SysTrafficInfo();
        String[] replaceBy = new String[]{"background_mobile", "up", "down"};
        String[] primaryKeys = new String[]{"type", "traffic_key", "date", "process_name"};
        TraceParams.getInstance().save(cvsList, replaceBy, primaryKeys, true, false, null);
    }

    public final void registerDownloadReceiver() {
        // Registration runs on the background executor 8000 ms after construction; any failure is
        // swallowed, and tracing goes on without the receiver.
        BackgroundTaskExecutor.executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentFilter intentFilter = new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    DownloadReceiver downloadReceiver = new DownloadReceiver();
                    downloadReceiver.setTrafficName("downloadManager");
                    MetricsManager.getInstance().getContext().registerReceiver(downloadReceiver, intentFilter);
                } catch (Throwable ignored) {
                }
            }
        }, 8000L, "registerBgDownloadReceiver");
    }
}
