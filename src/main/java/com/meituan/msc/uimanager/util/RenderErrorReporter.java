/*
 * Sends native render errors into the runtime tied to a view's context, unless reporting is
 * switched off in MSCRenderConfig. Both report methods check that switch first, then look up the
 * ReactContext through getReactContext and do nothing when none is found. Exceptions go to the
 * runtime's exception handler, while messages are logged and then sent as the error JSON built by
 * createErrorJson.
 */
package com.meituan.msc.uimanager.util;

import android.content.Context;

import androidx.appcompat.widget.TintContextWrapper;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.modules.page.render.MSCRenderConfig;
import com.meituan.msc.modules.reporter.LogMessageBuilder;
import com.meituan.msc.modules.reporter.MSCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native 层主动上报日志
 */
public class RenderErrorReporter {
    /**
     * Every report is marked non-fatal and native, e.g. message x with code -5001 gives message x,
     * isFatal false, isNativeError true and errorCode -5001.
     */
    public static JSONObject createErrorJson(String errorMsg, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", errorMsg);
            json.put("isFatal", false);
            json.put("isNativeError", true);
            json.put("errorCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static ReactContext getReactContext(Context context) {
        ReactContext reactContext = null;
        if (context instanceof TintContextWrapper) {
            // Views can receive their context wrapped in TintContextWrapper, so one level of
            // wrapping is peeled off to reach the ReactContext; any other context type gives null.
            reactContext = (ReactContext) ((TintContextWrapper) context).getBaseContext();
        } else if (context instanceof ReactContext) {
            reactContext = (ReactContext) context;
        }
        return reactContext;
    }

    public static void reportException(Context context, Exception e) {

        if (MSCRenderConfig.isRenderReportDisabled()) {
            return;
        }

        ReactContext reactContext = getReactContext(context);
        if (reactContext != null) {
            reactContext.getRuntimeDelegate().handleException(e);
        }
    }

    public static void reportMessage(Context context, Object... lazyMsg) {

        if (MSCRenderConfig.isRenderReportDisabled()) {
            return;
        }

        String message = LogMessageBuilder.build(lazyMsg);
        // Logging happens before the context lookup, so the message still appears in the log when
        // no ReactContext is found.
        MSCLogger.log("MSCRenderReportUtil", "reportMessage:" + message);
        ReactContext reactContext = getReactContext(context);
        if (reactContext != null) {
            JSONObject json = createErrorJson(message, -5001);
            reactContext.getRuntimeDelegate().reportRenderError(json, "msc.render.native.uicmd.error.count");
        }
    }
}
