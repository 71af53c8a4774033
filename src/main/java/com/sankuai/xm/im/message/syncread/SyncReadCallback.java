/*
 * Forwards sync-read records to the message processor's sync-read handler on success; a failure is
 * ignored, so nothing is handled for that load.
 */
package com.sankuai.xm.im.message.syncread;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.bean.DBSyncRead;

import java.util.List;

public class SyncReadCallback implements Callback<List<DBSyncRead>> {
    private final SyncReadProcessor outer;

    public SyncReadCallback(SyncReadProcessor outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(List<DBSyncRead> dbSyncReads) {
        IMClient.getInstance().getMessageProcessor().getSyncReadHandler().handleSyncReads(dbSyncReads);
    }

    @Override
    public void onFailure(int code, String message) {
    }
}
