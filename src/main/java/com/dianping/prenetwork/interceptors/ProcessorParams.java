/*
 * Named map of extra values handed to an ExtendedResponseProcessor along with the request and
 * response JSON.
 */
package com.dianping.prenetwork.interceptors;

import java.util.Map;

public class ProcessorParams {
    public String name;

    public Map<String, Object> params;

    public ProcessorParams(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }
}
