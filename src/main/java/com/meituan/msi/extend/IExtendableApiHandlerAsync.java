package com.meituan.msi.extend;

import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.ApiBean;

/**
 * A host's own implementation of an extendable API, registered in ServiceLoader under its handler
 * class.
 */
public interface IExtendableApiHandlerAsync<P, R> {
    void onHandle(ApiBean apiBean, P param, ApiCallback<R> callback);
}
