/*
 * Receives request/response pairs, finds the configured rule whose apiPath matches the request
 * path, and turns the response into a CompareModel placed on a pending queue of at most 20
 * entries. One background thread, started by the first getInstance call, takes each model, reports
 * its extraction errors, then, while holding queueLock, drops expired models from the bounded
 * match queue, matches the new model against the rest and appends it. setRules clears the match
 * queue before swapping the rules, so models built under old rules are dropped. findRule reads the
 * rules under the read lock.
 */
package com.dianping.ELinkToLog.Compare;

import android.text.TextUtils;

import com.dianping.ELinkToLog.Compare.HornConfig.HornConfigManager;
import com.dianping.ELinkToLog.Compare.HornConfig.ELinkCompareRule;
import com.sankuai.android.jarvis.Jarvis;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class CompareManager {

    /**
     * Bounded to 20 by getInstance; onRuleFetched uses offer, so a model is dropped rather than
     * blocking the caller when the worker falls behind.
     */
    public static volatile LinkedBlockingQueue<CompareModel> pendingQueue;
    /**
     * Recent models waiting to be matched; the worker iterates and appends to it while holding
     * queueLock.
     */
    public static volatile BoundedQueue<CompareModel> compareMatchQueue;
    public final static ReentrantLock queueLock = new ReentrantLock();

    public static final ScheduledExecutorService executor = Jarvis.newSingleThreadScheduledExecutor("CompareHandlerThread");
    public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    /**
     * Ordered rule list; findRule returns the first rule whose apiPath matches, so order sets
     * priority.
     */
    public volatile static ELinkCompareRule[] rules;

    public static CompareManager manager;

    public static CompareManager getInstance() {
        if (manager == null) {
            synchronized (CompareManager.class) {
                if(manager == null){
                    HornConfigManager.getInstance();
                    compareMatchQueue = new BoundedQueue<>();
                    pendingQueue = new LinkedBlockingQueue<>(20);

                    // A single worker consumes the pending queue in an endless loop; each
                    // iteration catches its own exceptions so one bad model does not end the
                    // thread.
                    Jarvis.newThread("compare_thread", new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                try {

                                    // take blocks until onRuleFetched offers a model.
                                    CompareModel pendingCompareModel = (CompareModel) getPendingQueue().take();

                                    // 上报错误
                                    pendingCompareModel.reportMatches();

                                    // A model with no extracted items cannot match anything, so it
                                    // is neither compared nor kept.
                                    if (pendingCompareModel.compareItems.size() > 0) {

                                        getQueueLock().lock();
                                        try {

                                            // 比对
                                            Iterator<CompareModel> comparedIt = getCompareMatchQueue().iterator();
                                            // One timestamp serves the whole pass: a model expires
                                            // once its expireTime, set when it was built as build
                                            // time plus the configured duration, is earlier than
                                            // now.
                                            long currentDate = System.currentTimeMillis();
                                            while (comparedIt.hasNext()) {
                                                CompareModel comparedModel = comparedIt.next();
                                                if (comparedModel.expireTime < currentDate) {
                                                    CompareLog.debugLog("comparedModel is expired, comparedUrl" + comparedModel.url
                                                            + ", comparedModel: " + comparedModel);
                                                    // Removing through the iterator prunes stale entries
                                                    // during the same pass that does the matching.
                                                    comparedIt.remove();
                                                    continue;
                                                }
                                                // Every unexpired earlier model is tried, so one new
                                                // model can match, and be reported against, several
                                                // older ones.
                                                pendingCompareModel.matchAgainst(comparedModel, pendingCompareModel.url);
                                            }

                                            // 加入待比对队列
                                            getCompareMatchQueue().offer(pendingCompareModel);

                                        } finally {
                                            getQueueLock().unlock();
                                        }

                                    }

                                } catch (Exception e) {
                                    CompareLog.logError(e);
                                }
                            }
                        }
                    }).start();
                    manager = new CompareManager();
                }
            }
        }
        return manager;
    }

    /**
     * Builds a model whose expiry is now plus the configured duration, parses its compare items
     * from responseData, records request metadata and hands it to the worker. currentTime is taken
     * before parsing, so fillRequestInfo can record how long parsing took.
     */
    public void onRuleFetched(JSONObject request, JSONObject responseData,
                               String httpClie, ELinkCompareRule matchRule, String url, String traceId, long startTimeStamp){

        CompareLog.debugLog("fetch rule success, url: " + url + ", ruleConfig.apiPath: " + matchRule.apiPath);

        final CompareModel model = new CompareModel();

        model.apiPath = matchRule.apiPath;
        model.url = url;
        model.rule = matchRule;
        long currentTime = System.currentTimeMillis();
        model.expireTime = currentTime + HornConfigManager.getInstance().getExpireDuration();
        model.traceId = traceId;
        model.parseGroups(responseData);
        model.fillRequestInfo(request, httpClie, currentTime, startTimeStamp);

        if(model.compareItems.size() > 0){
            CompareLog.debugLog("parseSuccess, request url:" + url + ", needCompareQue.size():" + compareMatchQueue.size() + ", model: " + model);
        }

        // offer returns false without blocking when 20 models are already pending, and the model
        // is then lost.
        pendingQueue.offer(model);
    }

    /**
     * Tries each rule's apiPath as a regular expression that must match the whole path, falling
     * back to exact equality when the pattern is invalid. Example: path /shop/list matches apiPath
     * /shop/.* but not /shop, because partial matches fail. A null or empty path returns null.
     */
    public ELinkCompareRule findRule(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        readLock.lock();
        ELinkCompareRule rule = null;
        try {
            if (rules != null) {
                for (ELinkCompareRule mapRule : rules) {
                    try {
                        if (url.matches(mapRule.apiPath)) {
                            rule = mapRule;
                            break;
                        }
                    } catch (PatternSyntaxException e) {
                        if (url.equals(mapRule.apiPath)) {
                            rule = mapRule;
                            break;
                        }
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
        return rule;
    }

    /**
     * Joins baseURL and url from the request and keeps only the URL's path, so a url part of
     * /shop/list?id=1 yields /shop/list without the query. Missing keys read as empty strings. An
     * empty or malformed result gives null, which findRule treats as no rule.
     */
    public String extractPath(JSONObject reqJa){
        // 取出url
        String fullUrl  = reqJa.optString("baseURL") + reqJa.optString("url");
        // 拿到path
        String path = null;
        if (!StringUtils.isEmpty(fullUrl)) {
            try {
                URL loadUrl = new URL(fullUrl);
                path = loadUrl.getPath();
            } catch (MalformedURLException e) {
                CompareLog.logError(e);
            }
        }
        return path;
    }

    /**
     * For the request client, the response's data object wraps the body under a second data field,
     * with headers beside it. The trace id is read from those headers, and the inner data is
     * reparsed as the JSON to compare. Other clients use the outer data object as it is. A missing
     * data field, or a missing trace id when headers exist, throws and is only logged, so no model
     * is built.
     */
    public void handleResponse(JSONObject reqJa, JSONObject resJa, final String httpClie, long startTimeStamp) {

        String path = extractPath(reqJa);

        CompareManager manager = getInstance();
        ELinkCompareRule matchRule = manager.findRule(path);
        if(matchRule == null){
            return ;
        }

        try {
            JSONObject responseData = resJa.getJSONObject("data");
            String traceId = null;
            if ("request".equals(httpClie)) {
                if (responseData != null && responseData.get("data") != null) {
                    JSONObject headersJa = responseData.optJSONObject("headers");
                    if(headersJa != null){
                        traceId = headersJa.getString("M-TraceId");
                    }
                    responseData = new JSONObject(responseData.get("data").toString());
                }
            }

            // The recorded client label is mrn-request for the request client and mrn-mapi for
            // every other value.
            onRuleFetched(reqJa, responseData, "request".equals(httpClie) ? "mrn-request" : "mrn-mapi", matchRule, path, traceId , startTimeStamp);
        } catch (Exception e) {
            CompareLog.logError(e);
        }
    }

    /**
     * Clears the match queue under queueLock, then publishes the new rules under the write lock,
     * so models built with old rules are discarded rather than compared with models built under
     * the new rules.
     */
    public void setRules(ELinkCompareRule[] matchRules){

        getQueueLock().lock();
        try {
            if (compareMatchQueue != null) {
                compareMatchQueue.clear();
            }
        } finally {
            getQueueLock().unlock();
        }

        writeLock.lock();
        try {
            this.rules = matchRules;
        } finally {
            writeLock.unlock();
        }
    }


    public static LinkedBlockingQueue getPendingQueue(){
        return pendingQueue;
    }
    public static ReentrantLock getQueueLock(){
        return queueLock;
    }
    public static BoundedQueue getCompareMatchQueue(){
        return CompareManager.compareMatchQueue;
    }

    /**
     * Takes effect at once and may evict the oldest queued models; compareMatchQueue is created by
     * getInstance, so getInstance must run first.
     */
    public void setCompareCapacity(int capacity){
        compareMatchQueue.setCapacity(capacity);
    }
}
