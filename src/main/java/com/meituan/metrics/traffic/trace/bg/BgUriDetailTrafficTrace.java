/*
 * Tracks background mobile traffic per endpoint for the trace named bg_URIDetail, keyed by scheme,
 * host and path, or by the record's own key when it has no URL. onTrafficIntercepted filters
 * records and folds their bytes into uriRecordMap through accumulateUri, which keeps webview
 * traffic in WebviewTrafficStat entries. saveTraceToStorage removes each entry and writes it as a
 * row tagged with bgStartTime, and fetchTraceForReport returns the heaviest rows for a start time
 * as JSON. Clearing drops both the stored rows and the map.
 */
package com.meituan.metrics.traffic.trace.bg;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.android.common.metricx.utils.f_2;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.TrafficReportParams;
import com.meituan.metrics.traffic.trace.TraceParams;
import com.meituan.metrics.traffic.trace.TrafficStat;
import com.meituan.metrics.traffic.trace.WebviewTrafficStat;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.common.utils.NetUtils;

import java.net.URI;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgUriDetailTrafficTrace extends BgTrafficTrace {

    /**
     * Unsaved stats per endpoint key, written by intercept callbacks and drained entry by entry in
     * saveTraceToStorage.
     */
    public final ConcurrentHashMap<String, TrafficStat> uriRecordMap = new ConcurrentHashMap<>();

    public BgUriDetailTrafficTrace() {
        super("URIDetail");
    }

    @Override
    public void clearTraceStorage() {
        super.clearTraceStorage();
        uriRecordMap.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object fetchTraceForReport(long startTime, TrafficReportParams params) {
        // Rows must match this type and startTime and have at least 1 byte of background traffic;
        // they are sorted by that total in descending order and limited to 20, so the report holds
        // the 20 heaviest endpoints.
        StringBuilder selection = new StringBuilder()
                .append("type")
                .append("=? and ")
                .append("date")
                .append("=? and ")
                .append("background_mobile")
                .append(">=? ");
        String[] selectionArgs = {getName(), String.valueOf(startTime), String.valueOf(1)};
        String[] columns = new String[]{
                "process_name",
                "traffic_key",
                "background_mobile",
                "up",
                "down",
                "count"};
        String sorOrder = new StringBuilder().append("background_mobile").append(" desc").toString();
        Pair<String, LinkedList<ContentValues>> cvsListPair = TraceParams.getInstance().query(columns, selection.toString(), selectionArgs, sorOrder, String.valueOf(20));
        JSONArray detailArray = new JSONArray();
        // An empty first element means the query succeeded; otherwise the report gets one object
        // holding the failure message under uri, with -1 totals.
        if (TextUtils.isEmpty(cvsListPair.first)) {
            for (ContentValues data : cvsListPair.second) {
                try {
                    long bgMobile = data.getAsLong("background_mobile");
                    if (bgMobile == 0) {
                        continue;
                    }
                    JSONObject detail = new JSONObject();
                    detail.put("processName", data.getAsString("process_name"));
                    detail.put("bgURI", data.getAsString("traffic_key"));
                    detail.put("backgroundMobileTotal", bgMobile);
                    detail.put("upTotal", data.getAsLong("up"));
                    detail.put("downTotal", data.getAsLong("down"));
                    // count is read as a string, so it appears in the JSON as text.
                    detail.put("count", data.getAsString("count"));
                    detailArray.put(detail);
                } catch (Throwable e) {
                    f_2.d().j("BgURLDetailTrafficTrace", "fetchTraceForReport first为空，error:", e.getLocalizedMessage());
                }
            }
        } else {
            try {
                JSONObject detail = new JSONObject();
                detail.put("uri", cvsListPair.first);
                detail.put("backgroundMobileTotal", -1);
                detail.put("upTotal", -1);
                detail.put("downTotal", -1);
                detailArray.put(detail);
            } catch (Throwable t) {
                f_2.d().j("BgURLDetailTrafficTrace", "fetchTraceForReport first不为空，error:", t.getLocalizedMessage());
            }
        }
        params.add(detailArray.toString(), getName() + " fetchTraceForReport" + "bgStartTime " + startTime);
        // Unlike the base trace, this returns the array even when it is empty.
        return detailArray;
    }

    public void accumulateUri(String url, TrafficRecord record) {
        // An existing stat is updated in place, using the referer-aware update when it was created
        // for webview traffic.
        TrafficStat trafficStat = uriRecordMap.get(url);
        if (trafficStat != null) {
            if (trafficStat instanceof WebviewTrafficStat) {
                ((WebviewTrafficStat) trafficStat).updateWithReferer(record.rxBytes, record.txBytes, false, record.getMTWebviewReferer(), true);
            } else {
                trafficStat.update(record.rxBytes, record.txBytes, false, true);
            }
        } else {
            // The first time a key is seen, the stat type follows the record's detail: mtWebview
            // records get a WebviewTrafficStat carrying the referer, and all others get a plain
            // TrafficStat.
            TrafficRecord.TrafficDetail detail = record.getDetail();
            if (detail != null && TextUtils.equals("mtWebview", detail.type)) {
                trafficStat = new WebviewTrafficStat(record.rxBytes, record.txBytes, false, record.getMTWebviewReferer(), true);
            } else {
                trafficStat = new TrafficStat(record.rxBytes, record.txBytes, false, true);
            }
            // putIfAbsent returns the stat that another caller stored between the get and here;
            // the method then runs again and takes the update branch, so these bytes are added to
            // that stat instead of being lost.
            if (uriRecordMap.putIfAbsent(url, trafficStat) != null) {
                accumulateUri(url, record);
            }
        }
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord record, int mobileNetType) {
        if (!isEnable()) {
            return;
        }
        if (NetUtils.isWifi(MetricsManager.getInstance().getContext())) {
            return;
        }
        // Besides being enabled and off Wi-Fi, a record is taken only when mobileNetType is
        // exactly 1000.
        if (mobileNetType != 1000) {
            return;
        }
        if (!TextUtils.isEmpty(record.getUrl())) {
            try {
                URI uri = new URI(record.getUrl());
                String url = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
                accumulateUri(url, record);
            } catch (Throwable t) {
                f_2.d().j("BgURLDetailTrafficTrace", "onTrafficIntercepted name:", getName(), t);
            }
            // A record with a URL never falls back to getKey, even when parsing failed.
            return;
        }

        String key = record.getKey();
        if (!TextUtils.isEmpty(key)) {
            accumulateUri(key, record);
        }
    }

    @Override
    public void saveTraceToStorage(TrafficReportParams params) {
        if (uriRecordMap.size() == 0) {
            return;
        }
        LinkedList<ContentValues> batchCvsList = new LinkedList<>();
        Set<Map.Entry<String, TrafficStat>> entrySet = uriRecordMap.entrySet();
        for (Map.Entry<String, TrafficStat> entry : entrySet) {
            // remove returns null when another caller already took this key, and the entry is then
            // skipped; bytes that arrive for a key after its removal start a new entry for the
            // next save.
            TrafficStat stat = uriRecordMap.remove(entry.getKey());
            if (stat == null) {
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put("date", bgStartTime);
            cv.put("process_name", ProcessUtils.getCurrentProcessName());
            cv.put("type", getName());
            cv.put("traffic_key", entry.getKey());
            cv.put("up", stat.up);
            cv.put("down", stat.down);
            cv.put("background_mobile", stat.backgroundMobile);
            cv.put("count", stat.count);
            batchCvsList.add(cv);
            f_2.d().a("BgURLDetailTrafficTrace", "saveTraceToStorage:", entry.getKey(), "------->", stat.toString());
            params.add(entry.getKey() + "------->" + stat.toString() + "bgStartTime " + bgStartTime, getName() + " saveTraceToStorage");
        }
        // Each entry is removed before its row is built; from here the saved counts exist only in batchCvsList.
        String[] replaceBy = new String[]{
                "background_mobile",
                "up",
                "down",
                "count"};
        // These four columns identify a row, so each endpoint gets one row per type, date and
        // process; replaceBy names the counter columns passed with it.
        String[] primaryKeys = new String[]{
                "type",
                "traffic_key",
                "date",
                "process_name"};
        TraceParams.getInstance().save(batchCvsList, replaceBy, primaryKeys, true, false, null);
    }
}
