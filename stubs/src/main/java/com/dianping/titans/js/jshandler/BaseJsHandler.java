// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bridge method: exec() reads jsBean().argsJson and answers through jsCallback or
 * jsCallbackError.
 */
public abstract class BaseJsHandler {

    /**
     * The call: method name, arguments and callback id.
     */
    public static class JsBean {
        public String method;
        public JSONObject argsJson = new JSONObject();
        public String callbackId;
    }

    private JsBean jsBean = new JsBean();
    private CommonJsHost jsHost;
    private JsCallback callback;

    public void attach(CommonJsHost host, JsBean bean, JsCallback jsCallback) {
        this.jsHost = host;
        this.jsBean = bean;
        this.callback = jsCallback;
    }

    public JsBean jsBean() {
        return jsBean;
    }

    public CommonJsHost jsHost() {
        return jsHost;
    }

    public abstract void exec();

    /**
     * The handler's signature, checked by the container against the page's authorisation (this
     * build does not check it).
     */
    public String getSignature() {
        return null;
    }

    /**
     * 0 for a plain call; other types mark handlers that answer more than once.
     */
    public int jsHandlerType() {
        return 0;
    }

    public void jsCallback(JSONObject result) {
        if (callback != null) {
            callback.jsCallback(result);
        }
    }

    /**
     * Text that is a JSON object goes as it is; other text is wrapped as {"data": text}.
     */
    public void jsCallback(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
            try {
                json.put("data", result);
            } catch (JSONException ignored) {
                // cannot happen for a string value
            }
        }
        jsCallback(json);
    }

    public void jsCallbackError(int errorCode, String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
        } catch (JSONException ignored) {
            // cannot happen for these values
        }
        jsCallback(json);
    }
}
