/*
 * Watches window metrics and publishes an onWindowInfoChange event only when they differ from the
 * previous snapshot. A refresh happens on resume and when the container forwards an
 * onConfigurationChanged event. Each refresh fetches fresh window info, compares it field by field
 * with lastResponse, publishes it if anything differs, and then stores it. Nothing happens until
 * initialize has supplied the dispatcher and setBean has supplied the API context.
 */
package com.meituan.msi.module;

import android.content.Context;
import android.content.res.Configuration;

import com.meituan.msi.api.systeminfo.SystemInfoApi;
import com.meituan.msi.api.systeminfo.WindowInfoChangeResponse;
import com.meituan.msi.api.systeminfo.WindowInfoMtParam;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.context.ApiContext;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.dispather.IContainerEvent;
import com.meituan.msi.lifecycle.Lifecycle2;
import com.meituan.msi.util.OrientationUtils;

public class OnWindowInfoChangedEvent implements ApiModule, Lifecycle2, IContainerEvent {
    public ApiContext apiContext;
    public EventDispatcher dispatcher;
    /**
     * Snapshot from the previous refresh. It is null until the first refresh, so the first
     * non-null fetch always counts as changed.
     */
    public WindowInfoChangeResponse lastResponse;
    public SystemInfoApi.WindowInfoCallback windowInfoCallback;

    @Override
    public void onEvent(String event, Object data) {
        if ("onConfigurationChanged".equals(event)) {
            // A payload that is not a Configuration is passed as null, so the orientation in the
            // fetched info is kept.
            updateWindowInfo(data instanceof Configuration ? (Configuration)data : null);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Resuming re-reads window info without a configuration, so a change made while paused is
        // published when it is detected.
        updateWindowInfo(null);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public final void updateWindowInfo(Configuration newConfig) {
        if (dispatcher == null || apiContext == null) {
            return;
        }
        WindowInfoChangeResponse windowInfo =
                SystemInfoApi.getWindowInfo(apiContext.getActivity(), windowInfoCallback, -1, null);
        // The orientation from the new configuration replaces the orientation in the fetched info.
        if (newConfig != null) {
            windowInfo.orientation = OrientationUtils.convertOrientation(newConfig.orientation);
        }

        boolean isWindowInfoChanged = isWindowInfoChanged(windowInfo);
        if (isWindowInfoChanged) {
            dispatcher.publish("onWindowInfoChange", windowInfo);
        }
        // Stored whether or not it was published, so the next comparison is against the latest
        // fetch.
        lastResponse = windowInfo;
    }

    public final boolean isWindowInfoChanged(WindowInfoChangeResponse windowInfo) {
        if (windowInfo == null) {
            return false;
        }
        if (lastResponse == null) {
            return true;
        }
        // The _mt extras count as unchanged when both refer to the same object, including when
        // both are null. If only one is null they differ; otherwise each listed field is compared.
        WindowInfoMtParam lastMt = lastResponse._mt;
        WindowInfoMtParam currentMt = windowInfo._mt;
        return lastResponse.pixelRatio != windowInfo.pixelRatio
                || lastResponse.screenHeight != windowInfo.screenHeight
                || lastResponse.screenWidth != windowInfo.screenWidth
                || lastResponse.windowWidth != windowInfo.windowWidth
                || lastResponse.windowHeight != windowInfo.windowHeight
                || lastResponse.orientation != windowInfo.orientation
                || (lastMt != currentMt
                && (lastMt == null
                || currentMt == null
                || lastMt.softMenuBarEnabled != currentMt.softMenuBarEnabled
                || lastMt.realWindowHeight != currentMt.realWindowHeight
                || lastMt.screenFontScale != currentMt.screenFontScale
                || lastMt.softMenuBarHeight != currentMt.softMenuBarHeight
                || lastMt.windowFontScale != currentMt.windowFontScale
                || lastMt.windowPixelRatio != currentMt.windowPixelRatio));
    }

    @Override
    public void initialize(Context context, EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void release(Context context) {

    }

    @Override
    public void setBean(ApiBean bean) {
        // Only the API context is kept from the bean, and the bean must be non-null.
        apiContext = bean.getApiContext();
    }

    public void setWindowInfoCallback(SystemInfoApi.WindowInfoCallback windowInfoCallback) {
        this.windowInfoCallback = windowInfoCallback;
    }
}
