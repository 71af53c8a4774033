package com.sankuai.xm.integration.secondpage;

import android.content.Context;

/**
 * Pages the IM UI opens that the host app provides (@-mention picker, file download, web page). An app
 * registers its implementation with ServiceManager; without one the callers skip the page.
 */
public interface ISecondPage {
    void openAtPage(Context context, long sessionId, long msgId, com.sankuai.xm.base.callback.Callback<android.content.Intent> callback);

    void openFileDownloadPage(Context context, String fileUrl, boolean persistent, String expireTime, long ownerId,
            String orderId, String openName);

    void openWebViewPage(Context context, String url, String hostUrl);
}
