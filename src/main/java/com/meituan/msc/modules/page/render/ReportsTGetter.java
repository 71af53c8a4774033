/*
 * Exposes MSCRenderReportsConfig.getReportsT through the IGet interface as a shared singleton, and
 * each get call reads the value anew.
 */
package com.meituan.msc.modules.page.render;

import com.sankuai.titans.protocol.utils.IGet;

public final class ReportsTGetter implements IGet {

    public static final ReportsTGetter INSTANCE = new ReportsTGetter();

    public static IGet getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return MSCRenderReportsConfig.getReportsT();
    }
}
