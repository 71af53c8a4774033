/*
 * Tracks mobile-network traffic for one background business, keyed by normalized URI, channel,
 * business and background-play flag, and moves it between memory and TraceParams storage.
 * onTrafficIntercepted filters each record, builds a RecordKey and folds its bytes into
 * trafficBgRecordMap through accumulateRecord. saveTraceToStorage turns the map into one row per
 * key, tagged with the inherited bgStartTime, and then empties it. fetchTraceForReport reads back
 * the rows of this type for a given start time and turns the non-zero ones into JSON, while
 * clearTraceStorage drops both the in-memory map and the stored rows.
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
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.common.utils.NetUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgSimpleTrafficTrace extends BgTrafficTrace {

    /**
     * Bytes gathered since the last save, one TrafficStat per RecordKey; saveTraceToStorage and
     * clearTraceStorage empty it, so it holds only the current unsaved interval.
     */
    public ConcurrentHashMap<TrafficRecord.RecordKey, TrafficStat> trafficBgRecordMap
            = new ConcurrentHashMap<>();

    public BgSimpleTrafficTrace(String name) {
        super(name);
    }

    @Override
    public void clearTraceStorage() {
        trafficBgRecordMap.clear();
        super.clearTraceStorage();
    }

    /**
     * Selects the rows whose type equals this trace's name and whose date equals startTime. A
     * non-empty first element of the query result means the query failed; then a single
     * placeholder row with -1 in the three counters is returned, so the report shows a failure
     * marker rather than nothing.
     */
    @SuppressWarnings("unchecked")
    private LinkedList<ContentValues> queryBgBusinessRows(long startTime) {
        StringBuffer selection = new StringBuffer();
        selection = selection.append("type")
                .append("=?")
                .append(" and ")
                .append("date")
                .append("=?");

        String[] columns = new String[]{"traffic_key", "process_name", "business", "channel", "enable_bg_play", "background_mobile", "up", "down"};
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
        return cvsList;
    }

    @Override
    public Object fetchTraceForReport(long startTime, TrafficReportParams params) {
        LinkedList<ContentValues> cvsList = queryBgBusinessRows(startTime);

        JSONArray detailArray = new JSONArray();
        for (ContentValues cv : cvsList) {
            try {
                // getAsLong returns a boxed Long, so a row lacking this column throws on unboxing
                // and the catch logs it, skipping only that row; zero-traffic rows are left out
                // while the -1 failure placeholder passes through.
                long bgMobile = cv.getAsLong("background_mobile");
                if (bgMobile == 0) {
                    continue;
                }
                JSONObject detail = new JSONObject();
                detail.put("processName", cv.getAsString("process_name"));
                detail.put("uri", cv.getAsString("traffic_key"));
                detail.put("business", cv.getAsString("business"));
                detail.put("channel", cv.getAsString("channel"));
                detail.put("backgroundMobileTotal", bgMobile);
                detail.put("upTotal", cv.getAsLong("up"));
                detail.put("downTotal", cv.getAsLong("down"));
                detail.put("enableBgPlay", cv.getAsString("enable_bg_play"));
                detailArray.put(detail);
            } catch (Throwable e) {
                f_2.d().j("BgBusinessMobileTrafficTrace", "fetchTraceForReport name:", getName(), "，error:", e);
            }
        }
        // The serialized details go into params even when empty; the method then returns null
        // rather than an empty array when no row qualified.
        params.add(detailArray.toString(), getName() + " fetchTraceForReport" + "bgStartTime" + startTime);
        if (detailArray.length() > 0) {
            return detailArray;
        }
        return null;
    }

    /**
     * True only when the map holds enableBgPlay as Boolean true; a null map or a missing entry
     * gives false, and a non-Boolean value throws ClassCastException on the cast.
     */
    public final boolean isBgPlayEnabled(Map<String, Object> extraMap) {
        if (extraMap != null) {
            Boolean enableBgPlay = (Boolean) extraMap.get("enableBgPlay");
            return enableBgPlay != null && enableBgPlay == true;
        }
        return false;
    }

    /*
     * http://host/xxx?a=d = http://host/xxx?b=c
     * http://host/yyy?a=d != http://host/xxx?b=c
     */
    public final String toUriKey(String uriString) {
        // Only scheme, host and path are kept, so query and fragment are dropped; empty input or a
        // string that fails to parse leaves the key null.
        String uriKey = null;
        if (!TextUtils.isEmpty(uriString)) {
            try {
                URI uri = new URI(uriString);
                uriKey = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();

            }
        }
        return uriKey;
    }

    /**
     * Adds one record's received and sent bytes to the stat for recordKey, creating the stat the
     * first time the key is seen; records merge only when RecordKey's equals and hashCode treat
     * their field values as the same key.
     */
    public final void accumulateRecord(TrafficRecord.RecordKey recordKey, long rxBytes, long txBytes) {
        if (trafficBgRecordMap.containsKey(recordKey)) {
            TrafficStat trafficStat = trafficBgRecordMap.get(recordKey);
            if (trafficStat != null) {
                trafficStat.update(rxBytes, txBytes, false, true);
            }
        } else {
            TrafficStat newTrafficRecord = new TrafficStat(rxBytes, txBytes, false, true);
            trafficBgRecordMap.put(recordKey, newTrafficRecord);
        }
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord record, int mobileNetType) {

        // Counting stops while the trace is disabled or the device is on Wi-Fi, so only mobile
        // traffic accumulates.
        if (!isEnable()) {
            return;
        }
        if (NetUtils.isWifi(MetricsManager.getInstance().getContext())) {
            return;
        }
        if (record == null) {
            return;
        }

        // A record qualifies either by carrying a background record with detail type mtlive, or by
        // its business name plus the bg_ prefix equalling this trace's name; for example a trace
        // built with name foo is named bg_foo and accepts records whose businessName is foo.
        boolean fromBgRecord = record.getTrafficBgRecord() != null
                && TextUtils.equals("mtlive", record.getDetail().type);

        boolean matchName = TextUtils.equals("bg_" + record.businessName, getName());
        if (!fromBgRecord && !matchName) {
            return;
        }

        TrafficRecord.RecordKey recordKey = new TrafficRecord.RecordKey();
        // Key fields come from the background record when the record qualified that way, otherwise
        // from the record itself; the URL is then reduced by toUriKey, so the key's uri is null
        // when parsing fails.
        String url = fromBgRecord ? record.getTrafficBgRecord().uri : record.getUrl();
        String channel = fromBgRecord ? record.getTrafficBgRecord().channel : record.channel;
        String business = fromBgRecord ? record.getTrafficBgRecord().business : record.businessName;
        boolean bgPlay = fromBgRecord ? record.getTrafficBgRecord().enableBgPlay : isBgPlayEnabled(record.extraMap);
        url = toUriKey(url);
        recordKey.uri = url;
        recordKey.channel = channel;
        recordKey.business = business;
        recordKey.enableBgPlay = bgPlay;

        accumulateRecord(recordKey, record.rxBytes, record.txBytes);
        f_2.d().a("BgBusinessMobileTrafficTrace", "onTrafficIntercepted name:", getName(), record.toString());
    }

    @Override
    public void saveTraceToStorage(TrafficReportParams params) {
        // An empty map means nothing was intercepted since the last save, so no rows are written.
        if (trafficBgRecordMap.isEmpty()) {
            f_2.d().a("BgBusinessMobileTrafficTrace", "saveTraceToStorage trafficBgRecordMap为空，无需更新直接返回，name:", getName());
            return;
        }
        LinkedList<ContentValues> batchCvsList = new LinkedList<>();
        Set<Map.Entry<TrafficRecord.RecordKey, TrafficStat>> entrySet = trafficBgRecordMap.entrySet();
        for (Map.Entry<TrafficRecord.RecordKey, TrafficStat> entry : entrySet) {
            TrafficStat trafficStat = entry.getValue();
            ContentValues cv = new ContentValues();
            // Each row carries bgStartTime in its date column, the value fetchTraceForReport later
            // matches against, plus the current process name.
            cv.put("date", bgStartTime);
            cv.put("process_name", ProcessUtils.getCurrentProcessName());
            cv.put("business", entry.getKey().business);
            cv.put("channel", entry.getKey().channel);
            cv.put("type", getName());
            cv.put("traffic_key", entry.getKey().uri);
            cv.put("background_mobile", trafficStat.backgroundMobile);
            cv.put("up", trafficStat.up);
            cv.put("down", trafficStat.down);
            cv.put("enable_bg_play", String.valueOf(entry.getKey().enableBgPlay));
            batchCvsList.add(cv);
            params.add(entry.getKey().toString() + "bgStartTime " + bgStartTime, getName() + " saveTraceToStorage");
        }
        f_2.d().a("BgBusinessMobileTrafficTrace", "saveTraceToStorage getName:", getName(), "，cvs:", batchCvsList);
        // The map is cleared once the rows are built, so the next interval starts from zero and
        // the saved counters now live only in batchCvsList.
        trafficBgRecordMap.clear();
        String[] replaceBy = new String[]{
                "background_mobile",
                "up",
                "down",
                "count"};
        // These seven columns together identify a row for TraceParams.save, so rows that differ in
        // process, channel, business, URI, play flag or date stay apart; replaceBy names the
        // counter columns handed over with them.
        String[] primaryKeys = new String[]{
                "enable_bg_play",
                "process_name",
                "channel",
                "business",
                "type",
                "traffic_key",
                "date"};
        TraceParams.getInstance().save(batchCvsList, replaceBy, primaryKeys, true, false, null);
    }
}
