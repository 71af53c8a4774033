/*
 * Process-wide store of load error codes, kept per app id. addErrorCode appends each int code as a
 * string, getErrorCodes copies a capped number of them into a JSON array, reportLoadErrorCodes
 * attaches that array to a report event, and clearErrorCodes drops an app's list. The single
 * instance is created lazily.
 */
package com.meituan.msc.modules.container;

import android.text.TextUtils;

import com.meituan.msc.common.config.MSCConfig;
import com.meituan.msc.modules.reporter.ReportEvent;
import com.meituan.msc.common.utils.KeyValueCache;
import com.meituan.msc.modules.engine.Engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * 加载错误码记录工具类
 */
public class LoadErrorCodeRecorder {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile LoadErrorCodeRecorder instance;
    public final Map<String, List<String>> errorCodes = new KeyValueCache<>();

    /**
     * 上报该小程序记录的加载错误码
     */
    public static void reportLoadErrorCodes(final ReportEvent reportEvent, final Engine engine) {
        if (reportEvent == null || engine == null) {
            return;
        }
        JSONArray errorCodes = getInstance().getErrorCodes(engine.getAppId());
        // An empty array leaves the event without the loadErrorCodes key.
        if (errorCodes.length() > 0) {
            reportEvent.put("loadErrorCodes", errorCodes);
        }
    }

    public static LoadErrorCodeRecorder getInstance() {
        if (null == instance) {
            synchronized (LoadErrorCodeRecorder.class) {
                if (null == instance) {
                    instance = new LoadErrorCodeRecorder();
                }
            }
        }
        return instance;
    }

    public void addErrorCode(String appId, int errorCode) {
        // Codes for a null or empty app id are discarded.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        List<String> errors;
        // The get-then-put runs under the map's lock so two threads adding an app's first code
        // share one list. The append itself happens outside the lock on the CopyOnWriteArrayList.
        synchronized (errorCodes) {
            errors = errorCodes.get(appId);
            if (errors == null) {
                errors = new CopyOnWriteArrayList<>();
                errorCodes.put(appId, errors);
            }
        }
        errors.add(String.valueOf(errorCode));
    }

    public JSONArray getErrorCodes(String appId) {
        JSONArray errorArray = new JSONArray();
        List<String> errors = errorCodes.get(appId);
        if (errors == null) {
            return errorArray;
        }

        // Keeps the earliest codes: for example, five recorded codes with a limit of three yield
        // the first three.
        for (int i = 0; i < errors.size() && i < MSCConfig.getMaxLoadErrorCount(); i++) {
            errorArray.put(errors.get(i));
        }
        return errorArray;
    }

    public void clearErrorCodes(String appId) {
        errorCodes.remove(appId);
    }
}
