/*
 * Base for items hosted by WidgetPanel. The panel sets host and panel, calls onAttach, then
 * createView; on release it calls onDetach and clears both references. Subclasses supply the view
 * in onCreateView, and createView stores it in the inherited view field.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;

/**
 * 挂在 WidgetPanel 上的挂件, 接收宿主事件 (onBind)
 */
public abstract class Widget<D> extends BaseWidget<D> {
    /**
     * 面板的宿主, 安装时由面板设置, 卸载后为 null
     */
    public Object host;

    public Object getHost() {
        return host;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        view = onCreateView(inflater, root);
        return view;
    }

    /**
     * Overrides must call super, or the inherited attach step is skipped.
     */
    @CallSuper
    public void onAttach(Context context) {
        attach(context);
    }

    @CallSuper
    public void onDetach() {
        detach();
    }

    /**
     * 宿主事件
     */
    public void onBind(ListWidgetPanel.PanelEvent<D> event) {
    }
}
