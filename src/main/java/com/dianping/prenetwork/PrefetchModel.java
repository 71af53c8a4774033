/*
 * Holds the configuration, status, result and timings of one prefetch. successCallback and
 * failCallback record the outcome, restart the cache clock and notify the callback at most once.
 * getResult hides data once cacheTime milliseconds have passed since cacheStartTime. UPDATE and
 * FOREVER results are also saved through PrefetchManager on a single background thread. The timing
 * methods derive ahead, request, await, rest and reduce durations from wall-clock stamps, clipping
 * out-of-range values to 0.
 */
package com.dianping.prenetwork;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预请求的数据模型
 */
@Keep
public class PrefetchModel {

    /**
     * Ten-second limit in milliseconds; request or ahead durations at or above it, or at or below
     * zero, count as 0.
     */
    public static final long DEFAULT_MAX_REQUEST_TIME = 10 * 1000L;

    // 完整schema url , protocol://path/queryString
    public String fullUrl;

    // schema pattern
    public String schemaUrl;

    // 表示schema路径中携带的参数
    public Map<String, Object> filterMap;

    // 请求参数，或自定义请求的url参数
    public Map<String, Object> requestMap;

    // 预拉取状态
    public PrefetchStatus prefetchStatus;

    // 预拉取比较条件
    public String condition;

    // 结果是否比较成功
    public boolean isMatch;

    public org.json.JSONObject hook;

    public String provide;

    public List<String> consumeList;

    public org.json.JSONObject VAR;

    // 标记预拉取的数据类型，mapi or other
    public String requestType;

    public JSONObject result;

    public String primeCacheTimeStr;

    // 错误码, 仅预拉取发生错误时有效
    public String errorCode;

    // 错误的额外数据,仅预拉取发生错误时有效
    public String extraMsg;

    /**
     * A LinkedHashMap, so events keep their insertion order.
     */
    public Map speedEventMap = new LinkedHashMap();

    @Deprecated
    public String responseHandlerName;

    @Deprecated
    public org.json.JSONObject responseHandlerParams;

    public JSONArray responseHandlerList;

    public String responseHandlerParamsStr;

    public PrefetchCacheMode cacheMode;

    // 结果缓存时间
    public long cacheTime;

    // 请求开始时间
    public long requestStartTime;

    // 请求结束时间
    public long requestEndTime;

    // 预拉取开始时间
    public long prefetchTime;

    //请求完成并返回成功或者失败时，取此刻的时间戳
    public long receiveTime;

    // 缓存计时的开始时间，创建及收到结果或错误时更新
    public long cacheStartTime = System.currentTimeMillis();

    public int availability;

    public Long baseTime;

    // 预拉取回调
    public PrefetchCallback callback;

    public boolean hasFirstRequest;

    public JSONObject requestJson;

    public String requestJsonStr;

    public String resultStr;

    public String bundleName;

    public String component;

    public String speedMonitor;

    public String biz;

    public String accountId;

    public String originUrl;

    public boolean statisticsReady;

    public boolean statisticsValid;

    //放一个单线程
    private ExecutorService mThreadExecutor = Jarvis.newSingleThreadExecutor("saveToCIPStorage");

    /**
     * Clearing the callback after use means a later success or failure call updates the model but
     * does not notify again.
     */
    public void successCallback(org.json.JSONObject result) {
        this.prefetchStatus = PrefetchStatus.SUCCESS;
        PrefetchLogger.log("Model Success:" + fullUrl);
        setPrefetchResult(result);
        if (callback != null) {
            callback.onSuccess(result);
            callback = null;
        }
    }

    public void failCallback(String code, String msg) {
        this.prefetchStatus = PrefetchStatus.FAIL;
        PrefetchLogger.log("Model Fail:" + fullUrl);
        setPrefetchError(code, msg);
        if (callback != null) {
            callback.onFailure(code, msg);
            callback = null;
        }
    }

    /**
     * Example: prefetchTime 1000 and receiveTime 1300 give 300 in DEFAULT mode and 0 in any other
     * mode; a gap of 12000, or a negative one, gives 0.
     */
    public long getAheadTime() {
        long differenceTime = receiveTime - prefetchTime;
        if (differenceTime >= DEFAULT_MAX_REQUEST_TIME || differenceTime <= 0) {
            return 0;
        }
        return cacheMode == PrefetchCacheMode.DEFAULT ? differenceTime : 0;
    }

    public Object getResult() {
        // Expired data reads as absent, so dependency checks and consumers treat it like no
        // result.
        return (result != null && isDataNoExpired()) ? result : null;
    }

    /**
     * True when nothing is consumed, or when every consumed name is provided by a stored model
     * with the same schemaUrl whose result is still live. schemaUrl must therefore be set when
     * consumeList is non-empty.
     */
    public boolean isNoPreDependent() {
        if (consumeList == null || consumeList.size() == 0) {
            return true;
        }
        else {
            Map<String, PrefetchModel> map = PrefetchModelStore.getInstance().getModels();
            List<String> allProvides = new ArrayList<>();
            for (PrefetchModel moduleData : map.values()) {
                if (!TextUtils.isEmpty(moduleData.provide) && this.schemaUrl.equals(moduleData.schemaUrl) && moduleData.getResult() != null) {
                    allProvides.add(moduleData.provide);
                }
            }
            return allProvides.containsAll(this.consumeList);
        }
    }

    public void setPrefetchError(String code, String msg) {
        this.errorCode = code;
        this.extraMsg = msg;
        cacheStartTime = System.currentTimeMillis();
    }

    /**
     * Saves are handed to the single-thread executor, so they run off the caller thread and in
     * submission order; other cache modes are never persisted.
     */
    public void setPrefetchResult(org.json.JSONObject result) {
        this.result = result;
        cacheStartTime = System.currentTimeMillis();
        if (cacheMode == PrefetchCacheMode.UPDATE
                || cacheMode == PrefetchCacheMode.FOREVER ) {
            mThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    PrefetchManager.getInstance().saveModel(PrefetchModel.this);
                }
            });
        }
    }

    /**
     * Example: request 400 and ahead 300 give await 100 and rest 0; with ahead 500 they give await
     * 0 and rest 100.
     */
    public long getAwaitTime() {
        return cacheMode == PrefetchCacheMode.DEFAULT ? Math.max(getRequestTime() - getAheadTime(), 0) : 0;
    }

    /**
     * Zero unless statisticsValid. DEFAULT takes the smaller of ahead and request time, and other
     * modes count the full request time as saved.
     */
    public long getReduceTime() {
        return statisticsValid
                ? (cacheMode == PrefetchCacheMode.DEFAULT ? Math.min(getAheadTime(), getRequestTime()) : getRequestTime())
                : 0;
    }

    /**
     * 请求时间
     */
    public long getRequestTime() {
        // If the end stamp is unset or earlier than the start, the difference is at most zero and
        // reads as 0.
        long mRequestTime = requestEndTime - requestStartTime;
        if (mRequestTime >= DEFAULT_MAX_REQUEST_TIME || mRequestTime <= 0) {
            return 0;
        }
        return mRequestTime;
    }

    public long getRestTime() {
        return cacheMode == PrefetchCacheMode.DEFAULT ? Math.max(getAheadTime() - getRequestTime(), 0) : 0;
    }

    /**
     * A cacheTime of 0 or less makes every result expired immediately.
     */
    public boolean isDataNoExpired() {
        long timeDifferent = System.currentTimeMillis() - cacheStartTime;
        return timeDifferent < cacheTime;
    }

    /**
     * All stamps use System.currentTimeMillis, so the durations above are wall-clock milliseconds,
     * and a clock change can push them out of range, where they read as 0.
     */
    public void setRequestStartTime() {
        this.requestStartTime = System.currentTimeMillis();
    }

    public void setRequestEndTime() {
        this.requestEndTime = System.currentTimeMillis();
    }

    public void setPrefetchTimeStamp() {
        this.prefetchTime = System.currentTimeMillis();
    }

    public void setReceiveTime(){
        this.receiveTime = System.currentTimeMillis();
    }
}
