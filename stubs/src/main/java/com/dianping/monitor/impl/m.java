// Stand-in for the CAT monitor SDK (com.dianping.monitor): the obfuscated name of MetricMonitorService.
package com.dianping.monitor.impl;

import android.content.Context;

public class m extends MetricMonitorService {

    public m(int appId, Context context, String unionId) {
        super(appId, context, unionId);
    }
}
