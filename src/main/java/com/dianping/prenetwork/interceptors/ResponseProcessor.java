/*
 * Deprecated plugin contract: a named processor that combines request and response JSON into a
 * result.
 */
package com.dianping.prenetwork.interceptors;

import org.json.JSONObject;

@Deprecated
public interface ResponseProcessor {

    JSONObject process(JSONObject requestData, JSONObject responseData);

    String getProcessorName();
}
