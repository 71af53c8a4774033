// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.widget;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The media picker. This build has no picker screen: a request with nothing to pick
 * (maxCount <= 0) or without an activity finishes empty at once, and so does every other request.
 */
public final class MediaWidget {
    private static final MediaWidget INSTANCE = new MediaWidget();

    private MediaWidget() {
    }

    public static MediaWidget getInstance() {
        return INSTANCE;
    }

    public void openMediaPicker(Activity activity, PickerBuilder builder) {
        if (builder == null || builder.finishCallback == null) {
            return;
        }
        builder.finishCallback.onFinish(new ArrayList<>(), 0);
    }
}
