/*
 * Lets an API hand its work to a handler the host supplies. handleByExtension asks ServiceLoader
 * for instances of the given handler class and passes the call to the first one. It gives that
 * handler a callback that forwards success and failure to the ApiBean. The returned
 * ExtensionResult tells the caller whether it still has to handle the call itself.
 */
package com.meituan.msi.extend;

import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.log.MsiLog;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

/**
 * An API the host may implement: the call goes to the first handler ServiceLoader has for it.
 */
public abstract class ExtendableMsiApi implements IMsiApi {
    public static class ExtensionResult {
        public final boolean handled;

        public ExtensionResult(boolean handled) {
            this.handled = handled;
        }
    }

    public <P, R> ExtensionResult handleByExtension(final ApiBean apiBean, String apiName, P param, Class<? extends IExtendableApiHandlerAsync<P, R>> handlerClass) {
        List<? extends IExtendableApiHandlerAsync<P, R>> handlers = ServiceLoader.loadInstances(handlerClass, null);
        if (handlers == null || handlers.isEmpty()) {
            MsiLog.log("no host handler for " + apiName);
            // handled is false here, so nothing has been sent to the ApiBean and the caller must
            // still answer.
            return new ExtensionResult(false);
        }
        handlers.get(0).onHandle(apiBean, param, new ApiCallback<R>() {
            @Override
            public void onSuccess(R response) {
                apiBean.onSuccess(response);
            }

            @Override
            public void onFail(int code, String msg) {
                apiBean.onError(code, msg);
            }
        });
        return new ExtensionResult(true);
    }
}
