/*
 * Builds and owns the widgets for one host. installWidgets first releases the current set, asks
 * addWidgets (empty here, filled by subclasses) for new ones, then, for each non-null widget, sets
 * host and panel, calls onAttach, creates its view and adds it as a child. release detaches every
 * widget, clears their references and removes all child views. The widgets list records what is
 * installed, and getInstalledWidgets exposes it read-only typed as W.
 */
package com.sankuai.xm.imui.common.widget.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sankuai.xm.imui.common.widget.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 挂件面板: 安装 addWidgets 给出的挂件, 把挂件的界面叠加在宿主页面上, 并把宿主的事件分发给挂件
 */
public class WidgetPanel<W> extends FrameLayout {

    /**
     * 面板数据的载体
     */
    public static class PanelData {
        public final int type;

        public PanelData(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 托管面板的宿主
     */
    public interface PanelHost<V extends ViewGroup> {
    }

    /**
     * Only widgets installed by installWidgets, in the order addWidgets gave them; release
     * detaches them in the same order.
     */
    private final List<Widget> widgets = new ArrayList<>();

    public WidgetPanel(Context context) {
        this(context, null);
    }

    public WidgetPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 子类在此加入自己的挂件
     */
    public void addWidgets(List<Widget> widgets) {
    }

    /**
     * 安装挂件, 已安装的挂件先被卸载
     */
    public void installWidgets(Object host) {
        // Releasing first means a second installWidgets call does not attach widgets twice or
        // stack their views.
        release();
        List<Widget> list = new ArrayList<>();
        addWidgets(list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Widget widget : list) {
            if (widget == null) {
                continue;
            }
            widget.host = host;
            widget.panel = this;
            widget.onAttach(getContext());
            View view = widget.createView(inflater, this);
            // A view that already has a parent is not added, since addView would throw; its widget
            // is still recorded and later detached.
            if (view != null && view.getParent() == null) {
                addView(view);
            }
            widgets.add(widget);
        }
    }

    @SuppressWarnings("unchecked")
    public List<W> getInstalledWidgets() {
        // A read-only view of the live list, not a copy, so it reflects later installs and
        // releases; the cast is unchecked, so W must match the real widget type.
        return Collections.unmodifiableList((List<W>) (List<?>) widgets);
    }

    /**
     * 卸载全部挂件
     */
    public void release() {
        for (Widget widget : widgets) {
            widget.onDetach();
            widget.host = null;
            widget.panel = null;
        }
        widgets.clear();
        // Removes every child view, including ones not created by widgets.
        removeAllViews();
    }
}
