/*
 * Bridges the two app-wide login notifications to a page event. onInitialize subscribes one
 * listener to both names in the "wow" category, and onRelease unsubscribes that same instance. It
 * is kept as a final field because unsubscribe needs the same object that subscribe was given.
 */
package com.meituan.msi.user;

import android.content.Context;

import com.google.gson.JsonObject;
import com.meituan.msi.MsiEventCenter;
import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.event.MsiEventListener;
import com.meituan.msi.log.MsiLog;
import com.meituan.msi.module.BaseApiModule;

/**
 * Listens for the host's login and logout notifications (MainApplication dispatches them on the
 * app-wide bus) and publishes "onUserLoginStatusChange" with the new state to the container.
 */
public class OnUserLoginStatusChangeEvent extends BaseApiModule {
    public static final String EVENT_NAME = "onUserLoginStatusChange";
    public static final String DID_LOGIN = "com.meituan.notification.user.didlogin";
    public static final String DID_LOGOUT = "com.meituan.notification.user.didlogout";
    public static final String CATEGORY = "wow";

    @MsiSupport
    public static class LoginStatus {
        public boolean isLogin;
    }

    public final MsiEventListener listener = new MsiEventListener() {
        @Override
        public void onEvent(String eventName, String category, JsonObject data, String traceId) {
            LoginStatus status = new LoginStatus();
            // Any event name other than DID_LOGIN, DID_LOGOUT included, publishes isLogin false.
            // The event data and trace id are not read.
            status.isLogin = DID_LOGIN.equals(eventName);
            publish(EVENT_NAME, status);
        }
    };

    @Override
    public String getModuleName() {
        return EVENT_NAME;
    }

    @Override
    public void onInitialize(Context context, ApiBean bean) {
        // Both subscriptions share one listener, which tells login from logout by the event name
        // alone.
        MsiEventCenter.subscribe(DID_LOGIN, CATEGORY, listener);
        MsiEventCenter.subscribe(DID_LOGOUT, CATEGORY, listener);
        MsiLog.info("OnUserLoginStatusChangeEvent registered");
    }

    @Override
    public void onRelease(Context context, ApiBean bean) {
        MsiEventCenter.unsubscribe(DID_LOGIN, CATEGORY, listener);
        MsiEventCenter.unsubscribe(DID_LOGOUT, CATEGORY, listener);
    }
}
