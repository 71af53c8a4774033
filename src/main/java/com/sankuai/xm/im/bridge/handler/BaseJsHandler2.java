/*
 * Base for bridge request handlers: create builds a subclass by reflection, gives it the request
 * parameters and result callback, and copies the caller's context in. Subclasses then report
 * through fail or succeed, which forward to that callback when one is set.
 */
package com.sankuai.xm.im.bridge.handler;

import com.sankuai.xm.im.bridge.base.BridgeContext;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ResultCallback;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;

import org.json.JSONObject;

public abstract class BaseJsHandler2 {

    /**
     * Final and created with the handler, so create fills it by copying from the caller's context
     * rather than replacing it.
     */
    public final BridgeContext context = new BridgeContext();
    public JSONObject params;
    public ResultCallback callback;

    public static <T extends BaseJsHandler2> T create(
            Class<T> cls,
            BridgeContext context,
            JSONObject params,
            ResultCallback callback) {
        try {
            // Needs an accessible no-argument constructor; any exception here or in the setup
            // steps is logged and the caller gets null instead.
            T inst = cls.newInstance();
            inst.setParams(params);
            inst.setCallback(callback);
            inst.context.copyFrom(context);
            return inst;
        } catch (Exception e) {
            BridgeLog.exception(e);
            return null;
        }
    }

    public BridgeContext getContext() {
        return context;
    }

    public JSONObject getParams() {
        return params;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    /**
     * With no callback set, fail and succeed drop the outcome silently.
     */
    public void fail(int code, String message) {
        if (getCallback() != null) {
            getCallback().onError(code, message);
        }
    }

    public void succeed(JSONObject result) {
        if (getCallback() != null) {
            getCallback().onResult(result);
        }
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
