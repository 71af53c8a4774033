// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.google.gson.Gson;

/**
 * A bridge method whose result (R) is sent as JSON; actionCallback may be called more than once.
 */
public abstract class DelegatedJsHandler<P, R> extends BaseJsHandler {

    public void actionCallback(R result) {
        jsCallback(new Gson().toJson(result));
    }
}
