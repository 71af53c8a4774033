/*
 * Gathers sync config requests and sends them as one merged POST through the horn3 service, on a
 * single-thread executor. enqueue adds tasks to a lazily created pending list. Creating that list
 * triggers scheduleFlush, which submits work only after start has set flushPending. flushTasks
 * swaps out the list, drops disabled tasks and calls pullMerge, which posts one JSON body keyed by
 * type. parseResponse then gives each task its ConfigRecord or an error map. Error codes are 1 for
 * an exception, 2 for HTTP failure, 3 for a type missing from the response, and 4 for a response
 * older than the target version.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.HornMonitor;
import com.meituan.android.common.horn.log.LogEntry;
import com.meituan.android.common.horn.log.LogEvent;
import com.meituan.android.common.horn2.storage.ConfigRecord;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.RequestBodies;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class HornSyncFetcher {

    @NonNull public HornServiceController serviceController;
    /**
     * A single thread means flushes never overlap, so swapping pendingTasks is the only step
     * shared with enqueue callers.
     */
    public final ExecutorService executor = Jarvis.newSingleThreadExecutor("horn-sync");
    @VisibleForTesting public HornLogger logger = new HornLogger("HornSyncFetcher", 1);
    /**
     * Non-null means a flush is queued or running, so further enqueues don't schedule another. If
     * tasks are enqueued before start, the list stays non-null with nothing submitted until start
     * does it.
     */
    @GuardedBy("this") @VisibleForTesting public List<HornSyncTask> pendingTasks;
    public volatile boolean flushPending = false;

    public HornSyncFetcher(@NonNull HornServiceController serviceController) {
        this.serviceController = serviceController;
    }

    public void start() {
        flushPending = true;
        submitFlush();
    }

    /**
     * A null or empty list sends nothing and calls back no task.
     */
    public void pullMerge(@Nullable List<HornSyncTask> taskList) throws JSONException, IOException {
        if (taskList != null && !taskList.isEmpty()) {
            HornRequestHelper helper = createFetchHelper();
            helper.prepare();
            String debugParams = helper.buildCommonQuery("syncFetcher");
            JSONObject target = new JSONObject();
            Set<String> debugTypes = new HashSet<>();
            ArrayList<String> typeList = new ArrayList<>();
            for (HornSyncTask task : taskList) {
                JSONObject item = new JSONObject();
                String taskQuery = task.getQuery();
                // Debug tasks get os=android_test appended: "a=1" becomes "a=1&os=android_test",
                // and an empty query becomes "os=android_test". The type is recorded so the cache
                // key and miss reports mark it as debug.
                if (task.isDebug()) {
                    debugTypes.add(task.type());
                    taskQuery = (TextUtils.isEmpty(taskQuery) ? "" : taskQuery + "&") + "os=android_test";
                }
                item.put("query", taskQuery);
                long version = task.getConfigVersion();
                // -1 means the task has no target version, so the field is omitted.
                if (version != -1L) {
                    item.put("configVersion", version);
                }
                // If two tasks share a type, the later one overwrites the body entry, but both
                // later read that same response entry.
                target.put(task.type(), item);
                typeList.add(task.type());
            }
            String baseUrl = "/horn/pull/merge?os=android&" + debugParams;
            String reqBodyJson = target.toString();
            Response resp = serviceController.getHorn3Service()
                    .mergePull(baseUrl, RequestBodies.create(reqBodyJson.getBytes(), "application/json"))
                    .execute();
            HornMonitor.log(new LogEntry(LogEvent.SYNC_PULL_MERGE_RESULT)
                    .batch(true)
                    .types(typeList)
                    .put("httpCode", resp.code()).toString());
            if (resp.isSuccessful()) {
                // The body is closed even if parsing throws. A JSONException propagates to
                // flushTasks, which reports code 1 to the tasks.
                try (ResponseBody body = (ResponseBody) resp.body()) {
                    String bodyStr = body.string();
                    parseResponse(taskList, debugTypes, bodyStr, helper, reqBodyJson);
                }
            } else {
                // On a non-2xx status every task gets code 2 together with the status.
                HashMap<String, Object> result = new HashMap<>();
                result.put("code", 2);
                result.put("httpCode", resp.code());
                result.put("info", "httpCode: " + resp.code());
                notifyTasks(taskList, result);
            }
        }
    }

    public void parseResponse(
            @NonNull List<HornSyncTask> taskList,
            @NonNull Set<String> debuggies,
            @NonNull String respBody,
            @NonNull HornRequestHelper helper,
            @Nullable String reqBody) throws JSONException {
        JSONObject respJson = new JSONObject(respBody);
        for (final HornSyncTask task : taskList) {
            JSONObject config = respJson.optJSONObject(task.type());
            // A type absent from the response is reported when a reporter is set, and that task
            // gets code 3. The other tasks are still processed.
            if (config == null) {
                if (HornMonitor.reporter != null) {
                    HashMap<String, Object> record = new HashMap<>();
                    record.put("type", task.type());
                    record.put("isDebug", debuggies.contains(task.type()));
                    record.put("requestBody", reqBody);
                    record.put("responseBody", respBody);
                    HornMonitor.reporter.report("horn_server_miss", record);
                }
                Map<String, Object> result = new HashMap<>();
                result.put("code", 3);
                result.put("info", "miss config in response");
                deliverResult(task, result);
                continue;
            }
            // Missing etag or configVersion fields become "" and 0 under the optString/optLong
            // defaults.
            ConfigRecord webResult = new ConfigRecord(task.type(), 0);
            webResult.setContent(JsonHelper.toContent(config.optJSONObject("data")));
            webResult.etag = config.optString("etag");
            webResult.version = config.optLong("configVersion");
            webResult.queryString = helper.buildCacheKey(task.getQuery(), debuggies.contains(task.type()));
            webResult.stale = false;
            // A stale response is rejected. For example, target 5 with response 4 gives code 4,
            // and applyResult is not called. A task with target -1 passes whenever the response
            // version is 0 or more.
            if (task.getConfigVersion() > webResult.version) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", 4);
                result.put("info", "targetVersion > responseVersion");
                result.put("targetVersion", task.getConfigVersion());
                result.put("responseVersion", webResult.version);
                deliverResult(task, result);
                continue;
            }
            HornMonitor.log(new LogEntry(LogEvent.SYNC_SUCCESS)
                    .type(task.type())
                    .put("targetVersion", task.getConfigVersion())
                    .put("responseVersion", webResult.version)
                    .toString());
            // A failing applyResult is logged so that the remaining tasks still get their results.
            try {
                task.applyResult(webResult);
            } catch (Throwable e) {
                logger.logException(e);
            }
        }
    }

    public void enqueue(@NonNull HornSyncTask task) {
        boolean created = false;
        synchronized (this) {
            if (pendingTasks == null) {
                pendingTasks = new LinkedList<>();
                created = true;
            }
            pendingTasks.add(task);
        }
        // Scheduling happens outside the lock, and only for the enqueue that created the list.
        if (created) {
            scheduleFlush();
        }
    }

    @VisibleForTesting
    public void scheduleFlush() {
        // Before start, tasks accumulate without a flush being submitted.
        if (!flushPending) {
            return;
        }
        submitFlush();
    }

    @VisibleForTesting
    public void flushTasks() {
        List<HornSyncTask> current;
        boolean remain = true;
        synchronized (this) {
            // Tasks enqueued during the network call land in the fresh list and wait for the next
            // round.
            current = pendingTasks;
            pendingTasks = new LinkedList<>();
        }
        try {
            if (current != null) {
                Iterator<HornSyncTask> iterator = current.iterator();
                while (iterator.hasNext()) {
                    // Disabled tasks are removed silently and get no callback.
                    if (!iterator.next().isEnabled()) {
                        iterator.remove();
                    }
                }
            }
            pullMerge(current);
        } catch (Throwable e) {
            // IOExceptions are not logged but are still reported to the tasks as code 1, with the
            // exception text as info.
            if (!(e instanceof IOException)) {
                logger.logException(e);
            }
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 1);
            result.put("info", e.toString());
            notifyTasks(current, result);
        }
        synchronized (this) {
            // If nothing new arrived, the list is reset to null so the next enqueue schedules
            // again. Otherwise another flush is queued right away.
            if (pendingTasks.isEmpty()) {
                pendingTasks = null;
                remain = false;
            }
        }
        if (remain) {
            scheduleFlush();
        }
    }

    @VisibleForTesting
    public HornRequestHelper createFetchHelper() {
        return new HornRequestHelper();
    }

    public void submitFlush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                flushTasks();
            }
        });
    }

    /**
     * Unlike deliverResult, this does not catch exceptions from onResult; they propagate to the
     * caller.
     */
    public void notifyTasks(@NonNull List<HornSyncTask> taskList, HashMap<String, Object> result) {
        for (HornSyncTask task : taskList) {
            task.onResult(result);
        }
    }

    private void deliverResult(@NonNull HornSyncTask task, @Nullable Map<String, Object> result) {
        try {
            task.onResult(result);
        } catch (Throwable e) {
            logger.logException(e);
        }
    }

    /**
     * Implemented by callers. Each task supplies its type, its query and its target version (-1
     * for none). It receives either applyResult with the fetched record or onResult with an error
     * map.
     */
    public interface HornSyncTask {
        @NonNull String type();
        boolean isDebug();
        @Nullable String getQuery();
        long getConfigVersion();
        void applyResult(@NonNull ConfigRecord result);
        void onResult(@Nullable Map<String, Object> result);
        boolean isEnabled();
    }
}
