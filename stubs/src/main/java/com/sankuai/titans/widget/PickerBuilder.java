// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the media picker may pick and who gets the result.
 */
public class PickerBuilder {

    public interface FinishCallback {
        void onFinish(List<String> result, int mediaSize);
    }

    int maxCount = 1;
    String mediaType = "image";
    final List<String> sources = new ArrayList<>();
    String accessToken;
    FinishCallback finishCallback;

    public PickerBuilder maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PickerBuilder mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PickerBuilder source(String... sources) {
        this.sources.clear();
        this.sources.addAll(Arrays.asList(sources));
        return this;
    }

    public PickerBuilder accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public PickerBuilder finishCallback(FinishCallback callback) {
        this.finishCallback = callback;
        return this;
    }
}
