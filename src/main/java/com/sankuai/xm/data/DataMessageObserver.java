/*
 * Logs how many records each received batch holds and counts a null list as zero;
 * DataMessageProcessor calls it before notifying its listeners.
 */
package com.sankuai.xm.data;

import com.sankuai.xm.DataLog;
import com.sankuai.xm.coredata.bean.DataRecord;

import java.util.List;

/**
 * Logs the records the data channel receives.
 */
public class DataMessageObserver {
    public void onReceive(List<DataRecord> records) {
        DataLog.info("DataMessageObserver::onReceive, %d records", records == null ? 0 : records.size());
    }
}
