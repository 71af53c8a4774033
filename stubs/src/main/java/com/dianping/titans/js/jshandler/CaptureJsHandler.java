// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;

/**
 * The page capture call.
 */
public class CaptureJsHandler {

    public interface BitmapCallbackListener {
        void onBitmap(Bitmap bitmap);
    }
}
