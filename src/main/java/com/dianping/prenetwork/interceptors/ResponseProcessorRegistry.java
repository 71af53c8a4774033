/*
 * Lazily loads two kinds of named response processors through ServiceLoader and applies the one a
 * caller names. process looks first among plain ResponseProcessors, then among
 * ExtendedResponseProcessors, wrapping paramsName and params in a ProcessorParams. If neither kind
 * has the name, the request data comes back unchanged. Loading happens once, after ServiceLoader
 * is initialized.
 */
package com.dianping.prenetwork.interceptors;

import android.text.TextUtils;

import com.dianping.prenetwork.PrefetchLogger;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResponseProcessorRegistry {

    public static ResponseProcessorRegistry instance = new ResponseProcessorRegistry();

    /**
     * Kept apart from extendedProcessors, so one name may appear in both; process prefers this
     * map.
     */
    public Map<String, ResponseProcessor> responseProcessors = null;

    public Map<String, ExtendedResponseProcessor> extendedProcessors = null;

    public boolean loaded = false;

    public ResponseProcessorRegistry() {
        responseProcessors = new HashMap<>();
        extendedProcessors = new HashMap<>();
    }

    /**
     * loaded is set only after both scans, so a call made before ServiceLoader is initialized
     * retries later. Empty or duplicate names are logged and skipped, so the first processor found
     * for a name wins within each map.
     */
    public final synchronized void loadProcessors() {
        if (loaded) {
            return;
        }
        if (!ServiceLoader.isInitialized()) {
            return;
        }
        List<ResponseProcessor> processors = ServiceLoader.createInstances(ResponseProcessor.class, null);
        if (processors != null && !processors.isEmpty()) {
            for (ResponseProcessor processor : processors) {
                String processorName = processor.getProcessorName();
                if (TextUtils.isEmpty(processorName) || responseProcessors.containsKey(processorName)) {
                    PrefetchLogger.logError(processor.getClass().getName() + " responseProcessorName() 不能为空,重名和内置关键字");
                    continue;
                }

                responseProcessors.put(processor.getProcessorName(), processor);
            }
        }

        List<ExtendedResponseProcessor> extendedProcessorList = ServiceLoader.createInstances(ExtendedResponseProcessor.class, null);
        if (extendedProcessorList != null && !extendedProcessorList.isEmpty()) {
            for (ExtendedResponseProcessor extendedProcessor : extendedProcessorList) {
                String processorName = extendedProcessor.getProcessorName();
                if (TextUtils.isEmpty(processorName) || extendedProcessors.containsKey(processorName)) {
                    PrefetchLogger.logError(extendedProcessor.getClass().getName() + " responseProcessorName() 不能为空,重名和内置关键字");
                    continue;
                }

                extendedProcessors.put(extendedProcessor.getProcessorName(), extendedProcessor);
            }
        }
        loaded = true;
    }

    /**
     * An empty name returns requestData without loading anything. Example: with "x" registered
     * only as extended, process(req, "x", resp, "p", m) returns that processor's process(req,
     * resp, new ProcessorParams("p", m)). An unknown name returns req and ignores resp.
     */
    public JSONObject process(JSONObject requestData, String responseProcessorName, JSONObject responseData, String paramsName, Map<String, Object> params) {
        JSONObject result = requestData;

        if (TextUtils.isEmpty(responseProcessorName)) {
            return result;
        }
        loadProcessors();

        ResponseProcessor processor = responseProcessors.get(responseProcessorName);
        if (processor != null) {
            // The result is whatever the processor returns, which may differ from requestData.
            result = processor.process(requestData, responseData);
        } else {
            ExtendedResponseProcessor extendedProcessor = extendedProcessors.get(responseProcessorName);
            if (extendedProcessor != null) {
                result = extendedProcessor.process(requestData, responseData, new ProcessorParams(paramsName, params));
            }
        }
        return result;
    }
}
