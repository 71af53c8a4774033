/*
 * Module contract: take a bean, initialize with an event dispatcher, then release with a context.
 */
package com.meituan.msi.module;

import android.content.Context;

import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.dispather.EventDispatcher;

public interface ApiModule {
    void initialize(Context context, EventDispatcher dispatcher);

    void release(Context context);

    void setBean(ApiBean bean);
}
