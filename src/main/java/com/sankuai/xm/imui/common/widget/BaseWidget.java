/*
 * Base for pluggable UI pieces: it holds the created view, owning panel, context and host data of
 * type H as public fields. attach stores the context and detach clears it, so getContext returns
 * null before attach and after detach.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import com.sankuai.xm.imui.common.widget.panel.WidgetPanel;

public abstract class BaseWidget<H> {
    public View view;
    public WidgetPanel panel;
    public Context context;
    public H data;

    public final Context getContext() {
        return context;
    }

    /**
     * 获取宿主托管数据
     */
    public H getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    /**
     * Overrides must call super, or context stays unset.
     */
    @CallSuper
    public void attach(Context context) {
        this.context = context;
    }

    /**
     * 用于创建界面对象
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup root);

    /**
     * 当界面可见性发生变化时回调, 可用于处理生命周期相关事的编写
     */
    public void onVisibilityChanged(boolean visible) {
    }

    @CallSuper
    public void detach() {
        context = null;
    }


}
