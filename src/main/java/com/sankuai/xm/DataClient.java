/*
 * Singleton front for the data channel: sending and listener registration pass straight to the
 * single DataMessageProcessor instance. Every getInstance call first calls
 * DataModule.getInstance() before handing out the client.
 */
package com.sankuai.xm;

import com.sankuai.xm.coredata.bean.DataRecord;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;

/**
 * The client of the data channel (the IMData module, {@link DataModule}): sends records and registers
 * the listeners of received ones. Received records are acknowledged automatically.
 */
public class DataClient {
    private static final DataClient sInstance = new DataClient();

    public static DataClient getInstance() {
        DataModule.getInstance();
        return sInstance;
    }

    public int send(DataRecord record) {
        return DataMessageProcessor.getInstance().send(record);
    }

    public int sendMessage(DataRecord record) {
        // Same as send; both return whatever the processor's send returns.
        return send(record);
    }

    public boolean isAutoAck() {
        // Fixed at true, matching automatic acknowledgment; ack below only logs the message id and
        // sends nothing.
        return true;
    }

    public void ack(DataRecord record) {
        DataLog.debug("DataClient::ack, msgId = %d", record.getMsgId());
    }

    /**
     * Data listeners and TT listeners go through separate processor methods, so each must be
     * removed with its matching remove call.
     */
    public void addDataMessageListener(DataMessageProcessor.IDataMessageListener listener) {
        DataMessageProcessor.getInstance().addListener(listener);
    }

    public void removeDataMessageListener(DataMessageProcessor.IDataMessageListener listener) {
        DataMessageProcessor.getInstance().removeListener(listener);
    }

    public void addTTMessageListener(DataMessageProcessor.ITTMessageListener listener) {
        DataMessageProcessor.getInstance().addTTListener(listener);
    }

    public void removeTTMessageListener(DataMessageProcessor.ITTMessageListener listener) {
        DataMessageProcessor.getInstance().removeTTListener(listener);
    }
}
