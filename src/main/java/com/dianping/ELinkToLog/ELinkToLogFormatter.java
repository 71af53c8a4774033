package com.dianping.ELinkToLog;

import org.json.JSONObject;

/**
 * Request params as other modules compare them while link tracing is on. Tracing marks nothing
 * in this app (ELinkToLogSwitch is off), so the params are taken as they are.
 */
public final class ELinkToLogFormatter {

    private ELinkToLogFormatter() {
    }

    public static JSONObject format(JSONObject params) {
        return params;
    }
}
