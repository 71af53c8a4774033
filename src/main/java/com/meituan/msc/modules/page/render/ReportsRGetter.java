/*
 * Exposes MSCRenderReportsConfig.getReportsR through the IGet interface as a shared singleton, and
 * each get call reads the value anew.
 */
package com.meituan.msc.modules.page.render;

import com.sankuai.titans.protocol.utils.IGet;

public final class ReportsRGetter implements IGet {

    public static final ReportsRGetter INSTANCE = new ReportsRGetter();

    public static IGet getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return MSCRenderReportsConfig.getReportsR();
    }
}
