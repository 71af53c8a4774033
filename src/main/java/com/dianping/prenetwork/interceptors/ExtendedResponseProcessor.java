/*
 * Plugin contract for a named response processor that also receives extra ProcessorParams.
 */
package com.dianping.prenetwork.interceptors;

import org.json.JSONObject;

public interface ExtendedResponseProcessor {

    JSONObject process(JSONObject requestData, JSONObject responseData, ProcessorParams... params);

    String getProcessorName();
}
