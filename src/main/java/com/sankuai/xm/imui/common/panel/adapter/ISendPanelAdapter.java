/*
 * Contract for an input bar: createView builds it for a session, plugins report through
 * onPluginEvent and onPluginFunctionEvent, and the other methods pass lifecycle, teardown,
 * top-container and guide-tip calls to it.
 */
package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.session.SessionContext;

public interface ISendPanelAdapter {
    View createView(Context context, SessionContext sessionContext, ViewGroup parent);
    void destroy();
    void onLifecyclePause();
    void onLifecycleResume();
    boolean onPluginEvent(Plugin plugin, int event, String param);
    boolean onPluginFunctionEvent(Plugin plugin, String funcName, String params);
    void setTopContainer(ViewGroup viewGroup);
    void showAfflatusGuideTips();
}
