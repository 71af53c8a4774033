// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;

import com.dianping.titans.js.jshandler.CaptureJsHandler;

/**
 * The host a bridge call runs in: the activity of the page.
 */
public abstract class CommonJsHost {
    private final Activity activity;

    public CommonJsHost(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public abstract void getCapture(String captureData, CaptureJsHandler.BitmapCallbackListener listener);
}
