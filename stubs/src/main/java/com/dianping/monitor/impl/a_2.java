// Stand-in for the CAT monitor SDK (com.dianping.monitor): the obfuscated name of BaseMonitorService.
package com.dianping.monitor.impl;

import android.content.Context;

public abstract class a_2 extends BaseMonitorService {

    public a_2(Context context, int appId, String version) {
        super(context, appId, version);
    }
}
