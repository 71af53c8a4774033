/*
 * Tries to answer request-module calls from prefetched data. The method name and params,
 * reformatted when ELinkToLog is enabled, go to fetchModel, whose callback relays success or
 * failure to the caller's callback. When fetchModel returns false, the request is passed down the
 * chain instead.
 */
package com.dianping.prenetwork.interceptors;

import androidx.annotation.Nullable;

import com.dianping.ELinkToLog.ELinkToLogFormatter;
import com.dianping.ELinkToLog.ELinkToLogSwitch;
import com.dianping.prenetwork.PrefetchCallback;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.mrn.module.utils.RequestCallback;
import com.meituan.android.mrn.network.IMRNRequestModuleInterceptor;

import org.json.JSONObject;

public class PrefetchRequestModuleInterceptor implements IMRNRequestModuleInterceptor {
    @Override
    public void intercept(Chain chain, RequestCallback callback) {
        JSONObject paramObj = chain.getParams();
        // Only the prefetch lookup sees the formatted params; forwardRequest sends
        // chain.getRequest() as it stands.
        if (ELinkToLogSwitch.getInstance().isEnabled()) {
            paramObj = ELinkToLogFormatter.format(paramObj);
        }

        String functionName = chain.getMethod();

        boolean fetched = PrefetchManager.getInstance().fetchModel(functionName, paramObj, new PrefetchCallback() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The error message is wrapped in a Throwable and no response object is passed.
                callback.onError(errorCode, new Throwable(errorMsg), null);
            }

            @Override
            public void onSuccess(@Nullable JSONObject data) {
                callback.onSuccess(data);
            }
        });

        // When fetchModel returns true, the PrefetchCallback above is the only path by which the
        // caller gets a result.
        if (!fetched) {
            forwardRequest(chain, callback);
        }
    }

    /**
     * Passes the request on and relays its success or error to the caller's callback.
     */
    public final void forwardRequest(Chain chain, final RequestCallback callback) {
        chain.proceed(chain.getRequest(), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(String errorCode, Throwable t, JSONObject response) {
                callback.onError(errorCode, t, response);
            }
        });
    }
}
