// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titans.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTResult;
import com.google.gson.Gson;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.titans.protocol.utils.PublishCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the page's bridge calls: the account, share and payment calls go to the app's performer,
 * "subscribe" forwards PublishCenter events, and other names go to the js handlers registered
 * for them. Every answer reaches the JsCallback as JSON with "status" success or fail and the
 * call's "callbackId".
 */
public class BridgeManager {

    private final CommonJsHost host;
    private final JsCallback callback;
    private final List<Object[]> subscriptions = new ArrayList<>();
    private volatile boolean destroyed;

    public BridgeManager(CommonJsHost host, JsCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    public static AbstractJSBPerformer getJSBPerformer() {
        return KNBWebManager.getJSBPerformer();
    }

    public void invoke(String method, String params, String callbackId) {
        JSONObject args;
        try {
            args = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            answer(callbackId, false, error(-1, "bad params"));
            return;
        }
        AbstractJSBPerformer performer = getJSBPerformer();
        if (performer != null && invokePerformer(performer, method, args, callbackId)) {
            return;
        }
        if ("subscribe".equals(method)) {
            String action = args.optString("action");
            PublishCenter.Subscriber subscriber = (name, data) -> {
                JSONObject event = new JSONObject();
                try {
                    event.put("action", name);
                    event.put("data", data);
                } catch (JSONException ignored) {
                    // cannot happen for these values
                }
                answer(callbackId, true, event);
            };
            PublishCenter.getInstance().subscribe(action, subscriber);
            subscriptions.add(new Object[]{action, subscriber});
            return;
        }
        BaseJsHandler handler = registeredHandler(method);
        if (handler == null) {
            answer(callbackId, false, error(-404, "unknown method: " + method));
            return;
        }
        BaseJsHandler.JsBean bean = new BaseJsHandler.JsBean();
        bean.method = method;
        bean.argsJson = args;
        bean.callbackId = callbackId;
        handler.attach(host, bean, result -> answer(callbackId, !"fail".equals(result.optString("status")), result));
        handler.exec();
    }

    private boolean invokePerformer(AbstractJSBPerformer performer, String method, JSONObject args, String callbackId) {
        switch (method == null ? "" : method) {
            case "getUserInfo":
                performer.getUserInfo(delegate(callbackId));
                return true;
            case "login":
                performer.login(delegate(callbackId));
                return true;
            case "logout":
                performer.logout(delegate(callbackId));
                return true;
            case "share":
                performer.share(com.dianping.titansmodel.apimodel.ShareParams.from(args), delegate(callbackId));
                return true;
            case "getCityInfo":
                performer.getCityInfo(delegate(callbackId));
                return true;
            case "getFingerprint": {
                com.dianping.titansmodel.apimodel.FingerprintParams params = new com.dianping.titansmodel.apimodel.FingerprintParams();
                params.args = args;
                performer.getFingerprint(params, delegate(callbackId));
                return true;
            }
            case "pay": {
                com.dianping.titansmodel.apimodel.PayParams params = new com.dianping.titansmodel.apimodel.PayParams();
                params.args = args;
                performer.pay(params, delegate(callbackId));
                return true;
            }
            case "bind": {
                com.dianping.titansmodel.apimodel.BindParams params = new com.dianping.titansmodel.apimodel.BindParams();
                params.args = args;
                performer.bind(params, delegate(callbackId));
                return true;
            }
            case "uploadPhoto": {
                com.dianping.titansmodel.apimodel.UploadPhotoParams params = new com.dianping.titansmodel.apimodel.UploadPhotoParams();
                params.args = args;
                performer.uploadPhoto(params, delegate(callbackId));
                return true;
            }
            default:
                return false;
        }
    }

    private <T> IJSHandlerDelegate<T> delegate(String callbackId) {
        return new IJSHandlerDelegate<T>() {
            @Override
            public void successCallback(T result) {
                answer(callbackId, true, toJson(result));
            }

            @Override
            public void failCallback(T result) {
                answer(callbackId, false, toJson(result));
            }
        };
    }

    private static JSONObject toJson(Object result) {
        if (result instanceof TTResult) {
            return ((TTResult) result).toJSON();
        }
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        try {
            return result == null ? new JSONObject() : new JSONObject(new Gson().toJson(result));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject error(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", code);
            json.put("errorMsg", message);
        } catch (JSONException ignored) {
            // cannot happen for these values
        }
        return json;
    }

    private void answer(String callbackId, boolean success, JSONObject result) {
        if (destroyed || callback == null) {
            return;
        }
        try {
            result.put("status", success ? "success" : "fail");
            result.put("callbackId", callbackId);
        } catch (JSONException ignored) {
            // cannot happen for these values
        }
        callback.jsCallback(result);
    }

    /**
     * The handler registered for the method in the app's service registry, if any.
     */
    @SuppressWarnings("unchecked")
    private static BaseJsHandler registeredHandler(String method) {
        try {
            Class<?> loader = Class.forName("com.sankuai.meituan.serviceloader.ServiceLoader");
            Map<String, String> providers = (Map<String, String>) loader
                    .getMethod("getProviders", String.class, String.class)
                    .invoke(null, BaseJsHandler.class.getName(), method);
            String className = providers == null ? null : providers.get(method);
            if (className == null) {
                return null;
            }
            return (BaseJsHandler) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    public void destory() {
        destroyed = true;
        for (Object[] subscription : subscriptions) {
            PublishCenter.getInstance().unsubscribe((String) subscription[0], (PublishCenter.Subscriber) subscription[1]);
        }
        subscriptions.clear();
    }
}
