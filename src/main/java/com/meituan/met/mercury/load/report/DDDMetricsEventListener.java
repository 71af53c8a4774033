/*
 * Records timings for a load in DDDMonitorData records. One shared record holds load-level and
 * request-level data. A concurrent map keyed "name-version" holds a separate record per downloaded
 * resource. The static mark* helpers forward request and task events to whichever listener the
 * request or task carries. The order of events matters. onLoadStart and the request events fill
 * the shared record. onDownloadTaskEnqueued seeds a resource's record from a copy of the shared
 * one and appends a task entry. The later download, patch, unzip and MD5 events write only into
 * that resource's newest task entry. onLoadSuccess and onLoadFail then stamp the end time, lift
 * the last task's figures up, and compute the phase costs.
 */
package com.meituan.met.mercury.load.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.bean.DDDMonitorData;
import com.meituan.met.mercury.load.core.AppEnv;
import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.MercuryConfig;
import com.meituan.met.mercury.load.core.ResourceException;
import com.meituan.met.mercury.load.repository.BaseLoadRequest;
import com.meituan.met.mercury.load.repository.task.DownloadTask;
import com.meituan.met.mercury.load.utils.CollectionUtils;
import com.meituan.met.mercury.load.utils.MercuryLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务性能监控
 */
public class DDDMetricsEventListener implements DDDEventListener {

    /**
     * Shared record for the whole load. Request events write here, and each per-resource record
     * starts as copy() of it at that resource's first enqueue. Values that this class writes here
     * later are therefore not written into copies that already exist.
     */
    private final DDDMonitorData monitorData = new DDDMonitorData();
    /**
     * Keyed by getResKey(name, version). This class adds entries but never removes them.
     * Concurrent get and put from different threads need no external locking.
     */
    private final ConcurrentHashMap<String, DDDMonitorData> monitorDataMap = new ConcurrentHashMap<>();

    /**
     * Private, so instances come only from create().
     */
    private DDDMetricsEventListener() {
    }

    /**
     * Each cost spans from the first entry's enqueue time to the last entry's end time. For
     * example, a first request enqueued at 1000 and a last request ended at 1450 give a
     * requestCost of 450. When a list is missing or empty, the matching cost field is left
     * unchanged.
     */
    private void calculatePhaseCost(DDDMonitorData monitorData) {
        if (monitorData == null) {
            return;
        }

        List<DDDMonitorData.RequestData> requestList = monitorData.requestData;
        DDDMonitorData.RequestData firstRequestData = CollectionUtils.getFirst(requestList);
        DDDMonitorData.RequestData lastRequestData = CollectionUtils.getLast(requestList);
        if (firstRequestData != null && lastRequestData != null) {
            monitorData.requestCost = lastRequestData.requestEnd - firstRequestData.requestEnqueued;
        }

        List<DDDMonitorData.DownloadTaskMonitorData> downloadTaskList = monitorData.downloadTaskData;
        DDDMonitorData.DownloadTaskMonitorData firstDownloadData = CollectionUtils.getFirst(downloadTaskList);
        DDDMonitorData.DownloadTaskMonitorData lastDownloadData = CollectionUtils.getLast(downloadTaskList);
        if (firstDownloadData != null && lastDownloadData != null) {
            monitorData.downloadTaskCost = lastDownloadData.downloadTaskEnd - firstDownloadData.downloadTaskEnqueued;
        }
    }

    /**
     * Returns null when metrics are disabled, so callers must handle having no listener.
     */
    public static DDDMetricsEventListener create() {
        if (MercuryConfig.metricsEnabled) {
            MercuryLog.info("DDDMetricsEventListener create");
            return new DDDMetricsEventListener();
        }
        MercuryLog.info("disable DDDMetricsEventListener");
        return null;
    }

    /**
     * Yields a key only for a ResourceException that has both a name and a version. Otherwise it
     * returns "", which onLoadFail treats as "no per-resource data".
     */
    @NonNull
    private String generateDataKeyFromException(Exception e) {
        if (e == null) {
            return "";
        }

        String resName = "";
        String resVersion = "";
        if (e instanceof ResourceException) {
            ResourceException resourceException = (ResourceException) e;
            resName = resourceException.getResName();
            resVersion = resourceException.getResVersion();
        }
        if (TextUtils.isEmpty(resName) || TextUtils.isEmpty(resVersion)) {
            return "";
        }
        return getResKey(resName, resVersion);
    }

    /**
     * These static helpers do nothing for a null task or request, or for one without a listener.
     * Events therefore reach only the listener attached to that task or request, which may be any
     * DDDEventListener.
     */
    public static void markDownloadTaskEnqueued(DownloadTask task) {
        if (task == null) {
            return;
        }

        DDDEventListener eventListener = task.getEventListener();
        if (eventListener != null) {
            eventListener.onDownloadTaskEnqueued(task);
        }
    }

    public static void markRequestEnd(BaseLoadRequest request) {
        if (request == null) {
            return;
        }

        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestEnd(request);
        }
    }

    public static void markRequestEnqueued(BaseLoadRequest request) {
        if (request == null) {
            return;
        }

        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestEnqueued(request);
        }
    }

    public static void markRequestResourceHitCache(BaseLoadRequest request, List<DDResource> resources) {
        if (request == null) {
            return;
        }

        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestResourceHitCache(request, resources);
        }
    }

    public static void markRequestStart(BaseLoadRequest request) {
        if (request == null) {
            return;
        }

        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestStart(request);
        }
    }

    /**
     * Copies the type, downloaded length and bundle size from the newest task entry. When a
     * resource was enqueued several times, the latest attempt's figures win.
     */
    private void updateDownloadInfoToMonitorData(DDDMonitorData monitorData) {
        if (monitorData == null) {
            return;
        }

        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            monitorData.downloadType = downloadMonitorData.taskType;
            monitorData.downloadLengthForSuccess = downloadMonitorData.downloadedLength;
            monitorData.bundleSize = downloadMonitorData.bundleSize;
        }
    }

    @Override
    public void onDownloadFileEnd(DownloadTask task) {
        if (task == null) {
            return;
        }
        // The time is taken before the lookup, so the stamp is not delayed by the logging and map
        // access.
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onDownloadFileEnd-", null);
        // If no record exists for this key (its enqueue event was not seen), getLastDownloadData
        // returns null and the event is dropped. The same holds for every per-task event below.
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.downloadFileEnd = now;
            downloadMonitorData.downloadedLength = task.getDownloadedLength();
            downloadMonitorData.bundleSize = task.getBundleSize();
            downloadMonitorData.taskType = task.getTaskType();
        }
    }

    @Override
    public void onDownloadFileMd5Checked(DownloadTask task, long downloadFileMD5Cost) {
        if (task == null) {
            return;
        }

        String resKey = getResKey(task.getName(), task.getVersion());
        // Unlike the other events, the MD5 cost is measured by the caller and passed in rather
        // than stamped here.
        MercuryLog.log(resKey, "onDownloadFileMd5Checked-" + downloadFileMD5Cost, null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.downloadMD5Cost = downloadFileMD5Cost;
        }
    }

    @Override
    public void onDownloadFileStart(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onDownloadFileStart-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.downloadFileStart = now;
        }
    }

    @Override
    public void onDownloadTaskEnd(DownloadTask task, int code, String msg) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onDownloadTaskEnd-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.downloadTaskEnd = now;
            // The task's result code and message are stored on its task entry. onLoadSuccess
            // separately sets the overall record's code to 0.
            downloadMonitorData.code = code;
            downloadMonitorData.message = msg;
        }
    }

    @Override
    public void onDownloadTaskEnqueued(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "DownloadTaskEnqueued-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        // The first enqueue for a key seeds its record from the shared one, so the load start,
        // strategy and requests recorded so far go with it; for example, task "home" version "1.0"
        // is stored under "home-1.0".
        if (monitorData == null) {
            // 以全局数据的copy作为该资源的监控数据
            monitorData = this.monitorData.copy();
            // If copy() yields nothing, the event is dropped and the resource gets no record.
            if (monitorData == null) {
                return;
            }
            monitorDataMap.put(resKey, monitorData);
        }

        // Every enqueue appends a new entry, so repeated tasks for the same name and version
        // accumulate, and later per-task events target the newest entry.
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = new DDDMonitorData.DownloadTaskMonitorData();
        downloadMonitorData.downloadTaskEnqueued = now;

        List<DDDMonitorData.DownloadTaskMonitorData> downloadMonitorDataList = monitorData.downloadTaskData;
        if (downloadMonitorDataList == null) {
            downloadMonitorDataList = new ArrayList<>();
            monitorData.downloadTaskData = downloadMonitorDataList;
        }
        downloadMonitorDataList.add(downloadMonitorData);
    }

    @Override
    public void onDownloadTaskStart(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onDownloadTaskStart-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.downloadTaskStart = now;
        }
    }

    @Override
    public void onFinalMd5Checked(DownloadTask task, long finalMD5Cost) {
        if (task == null) {
            return;
        }

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onFinalMd5Checked-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.finalMD5Cost = finalMD5Cost;
        }
    }

    @Override
    public DDDMonitorData onLoadFail(boolean isResourceHitCache, Exception e) {
        long now = System.currentTimeMillis();

        String resKey = generateDataKeyFromException(e);
        Map<String, Object> info = new HashMap<>(1);
        DDDMonitorData monitorData = null;
        // A cache hit, a missing exception, or an exception without name and version has no
        // per-resource record to use. A copy of the shared record is then stamped with loadEnd
        // only, without download figures or phase costs.
        if (isResourceHitCache || e == null || TextUtils.isEmpty(resKey)) {
            // 没有对应资源的数据，用全局数据的copy
            monitorData = this.monitorData.copy();
            if (monitorData != null) {
                // 补充上监测数据的结束时间点
                monitorData.loadEnd = now;
                info.put("monitorData", monitorData);
            }
            MercuryLog.log(resKey, "onLoadFail no Res", info);
        } else {
            // 用Map中该资源的数据
            monitorData = monitorDataMap.get(resKey);
            // A resource whose enqueue was never seen falls back to a fresh copy of the shared
            // record.
            if (monitorData == null) {
                monitorData = this.monitorData.copy();
                if (monitorData == null) {
                    return null;
                }
            }
            // 补充上监测数据的结束时间点
            monitorData.loadEnd = now;
            updateDownloadInfoToMonitorData(monitorData);
            calculatePhaseCost(monitorData);
            info.put("monitorData", monitorData);
            MercuryLog.log(resKey, "onLoadFail", info);
        }
        return monitorData;
    }

    @Override
    public void onLoadStart(DDLoadStrategy loadStrategy) {
        monitorData.loadStart = System.currentTimeMillis();
        monitorData.loadStrategy = loadStrategy;
        monitorData.curResumedActivityName = AppEnv.getCurResumedActivityName();
        monitorData.curUriForActivity = AppEnv.getCurUri();
    }

    @Override
    public void onLoadSuccess(DDResource ddResource) {
        long now = System.currentTimeMillis();
        if (ddResource == null) {
            return;
        }

        // Prefers the record already attached to the resource (for example by the cache-hit path),
        // else the map entry. With neither, nothing is recorded.
        DDDMonitorData monitorData = ddResource.getMonitorData();
        String resKey = getResKey(ddResource.getName(), ddResource.getVersion());
        if (monitorData == null) {
            monitorData = monitorDataMap.get(resKey);
        }
        if (monitorData == null) {
            return;
        }

        // 补充上监测数据的结束时间点
        monitorData.loadEnd = now;
        // Code 0 marks a successful load on the overall record.
        monitorData.code = 0;

        updateDownloadInfoToMonitorData(monitorData);
        calculatePhaseCost(monitorData);

        // Network takes precedence over preset, and preset over cached. A resource that is both
        // fromNet and preset gets source "net" but downloadType "preset", because the next check
        // tests isPreset on its own.
        monitorData.source = ddResource.isFromNet() ? "net" : (ddResource.isPreset() ? "preset" : "cached");
        if (ddResource.isPreset()) {
            // 本地预置文件，写入下载为预置
            monitorData.downloadType = "preset";
        }
        // Attaches the finished record to the resource so the caller can read it with the result.
        ddResource.setMonitorData(monitorData);
        MercuryLog.log(resKey, "onLoadSuccess", null);
    }

    @Override
    public void onPatchEnd(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onPatchEnd-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.patchEnd = now;
        }
    }

    @Override
    public void onPatchStart(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onPatchStart-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.patchStart = now;
        }
    }

    @Override
    public void onRequestEnd(BaseLoadRequest request) {
        if (request == null) {
            return;
        }
        long now = System.currentTimeMillis();

        MercuryLog.log(request.getBusiness(), "onRequestEnd-" + request, null);
        // Request start and end apply to the most recently enqueued request entry. If no request
        // was enqueued, they do nothing.
        DDDMonitorData.RequestData requestData = CollectionUtils.getLast(monitorData.requestData);
        if (requestData != null) {
            requestData.requestEnd = now;
        }
    }

    @Override
    public void onRequestEnqueued(BaseLoadRequest request) {
        if (request == null) {
            return;
        }
        long now = System.currentTimeMillis();

        MercuryLog.log(request.getBusiness(), "RequestEnqueued-" + request, null);
        // Each enqueue appends an entry, and calculatePhaseCost measures from the first of these
        // to the last.
        DDDMonitorData.RequestData requestData = new DDDMonitorData.RequestData();
        requestData.requestEnqueued = now;

        List<DDDMonitorData.RequestData> requestList = monitorData.requestData;
        if (requestList == null) {
            requestList = new ArrayList<>();
            //初始化
            monitorData.requestData = requestList;
        }
        requestList.add(requestData);
    }

    @Override
    public void onRequestResourceHitCache(BaseLoadRequest request, List<DDResource> resources) {
        if (request == null) {
            return;
        }
        long now = System.currentTimeMillis();

        MercuryLog.log(request.getBusiness(), "RequestResourceHitCache-" + request, null);
        // A cache hit completes no download, so the hit resources get a copy of the shared record.
        // requestEnd is stamped on the last request entry reachable from that copy.
        DDDMonitorData monitorDataCopy = monitorData.copy();
        if (monitorDataCopy == null) {
            return;
        }

        DDDMonitorData.RequestData requestData = CollectionUtils.getLast(monitorDataCopy.requestData);
        // With no enqueued request entry, nothing is stamped and no record is attached to the
        // resources.
        if (requestData == null) {
            return;
        }

        // 填上请求结束时间点
        requestData.requestEnd = now;

        // Every non-null resource gets the same copy object, so a later write through one of them,
        // such as onLoadSuccess setting loadEnd, is seen by all of them.
        for (DDResource resource : resources) {
            if (resource != null) {
                // 命中缓存的资源共用同一份全局数据的copy
                resource.setMonitorData(monitorDataCopy);
            }
        }
    }

    @Override
    public void onRequestStart(BaseLoadRequest request) {
        if (request == null) {
            return;
        }
        long now = System.currentTimeMillis();

        MercuryLog.log(request.getBusiness(), "RequestStart-" + request, null);
        DDDMonitorData.RequestData requestData = CollectionUtils.getLast(monitorData.requestData);
        if (requestData != null) {
            requestData.requestStart = now;
        }
    }

    @Override
    public void onUnzipEnd(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onUnzipEnd-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.unzipEnd = now;
        }
    }

    @Override
    public void onUnzipStart(DownloadTask task) {
        if (task == null) {
            return;
        }
        long now = System.currentTimeMillis();

        String resKey = getResKey(task.getName(), task.getVersion());
        MercuryLog.log(resKey, "onUnzipStart-", null);
        DDDMonitorData monitorData = monitorDataMap.get(resKey);
        DDDMonitorData.DownloadTaskMonitorData downloadMonitorData = getLastDownloadData(monitorData);
        if (downloadMonitorData != null) {
            downloadMonitorData.unzipStart = now;
        }
    }

    /**
     * Returns the newest task entry, or null when the record or its task list is missing or empty.
     */
    @Nullable
    private DDDMonitorData.DownloadTaskMonitorData getLastDownloadData(DDDMonitorData monitorData) {
        if (monitorData == null) {
            return null;
        }

        return CollectionUtils.getLast(monitorData.downloadTaskData);
    }

    /**
     * Joins name and version with a hyphen, e.g. "home" and "1.0" give "home-1.0". A null part
     * appears as "null".
     */
    private String getResKey(String name, String version) {
        return name + "-" + version;
    }
}
