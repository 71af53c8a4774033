/*
 * Base module that keeps its bean and dispatcher and checks settings by module name to decide
 * whether setup and outgoing events happen. Subclasses supply the name and the init and release
 * hooks.
 */
package com.meituan.msi.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.util.JsonUtils;
import com.meituan.msi.util.MsiSettings;

public abstract class BaseApiModule implements ApiModule {
    public ApiBean bean;
    public EventDispatcher dispatcher;

    /**
     * Converts data to JSON before handing it to the dispatcher. Nothing is sent when no
     * dispatcher is set or the module is disabled.
     */
    public void dispatch(String eventName, @NonNull Object data) {
        if (dispatcher == null || !isEnabled()) {
            return;
        }

        dispatcher.dispatchInner(eventName, JsonUtils.toJson(data));
    }

    public abstract void onInitialize(Context context, ApiBean bean);

    public abstract void onRelease(Context context, ApiBean bean);

    @Override
    public void initialize(Context context, EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // onInitialize receives the bean stored by setBean, so setBean must be called first or the
        // hook gets null.
        if (isEnabled()) {
            onInitialize(context, bean);
        }
    }

    public void publish(@NonNull String eventName, @NonNull Object data) {
        if (dispatcher == null || !isEnabled()) {
            return;
        }

        dispatcher.publish(eventName, data);
    }

    public abstract String getModuleName();

    /**
     * Settings are read on every call, so the switch can change while the module runs.
     */
    public boolean isEnabled() {
        return !MsiSettings.getInstance().isModuleDisabled(getModuleName());
    }

    @Override
    public void release(Context context) {
        onRelease(context, bean);
    }

    @Override
    public void setBean(ApiBean bean) {
        this.bean = bean;
    }
}
