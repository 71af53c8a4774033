/*
 * Abstract base for controllers that drive a message list through a list panel host. attachPanel
 * stores the host and registers the controller as an IM connection listener, and
 * unregisterListener removes that registration. The read helpers walk the RecyclerView's current
 * child views. updateMessages routes messages to the host's applyUpdate, and notifyAdapterChanged
 * schedules a full adapter refresh. The connection callbacks and onPanelData do nothing here and
 * are left for subclasses.
 */
package com.sankuai.xm.imui.controller;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.xm.base.trace.TraceType;
import com.sankuai.xm.base.trace.annotation.Trace;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageListController implements IMClient.IConnectListener {
    /**
     * The view-walking methods read this without a null check, so they need attachPanel to have
     * run first.
     */
    public ListWidgetPanel.ListPanelHost<UIMessage> panel = null;

    /**
     * Visits each message view currently attached to the RecyclerView, which holds only laid-out
     * rows, not every item; other child views are skipped, the predicate's result is ignored, and
     * a null predicate makes this a no-op.
     */
    public void forEachMessageView(CollectionUtils.Predicate<IMBaseMsgItemView> predicate) {
        if (predicate == null) return;
        final ViewGroup recyclerView = getPanel().getRecyclerView();

        for (int i = 0, n = recyclerView.getChildCount(); i < n; i++) {
            final View view = recyclerView.getChildAt(i);
            if (!(view instanceof IMBaseMsgItemView)) continue;
            final IMBaseMsgItemView msgItemView = (IMBaseMsgItemView) view;
            predicate.test(msgItemView);
        }

    }

    /**
     * Collects messages from those same laid-out message views in child order, so the result is
     * not the full list held by the host.
     */
    public List<UIMessage> getMessages() {
        List<UIMessage> messages = new ArrayList<>();
        final ViewGroup recyclerView = getPanel().getRecyclerView();
        for (int i = 0, n = recyclerView.getChildCount(); i < n; i++) {
            final View view = recyclerView.getChildAt(i);
            if (view instanceof IMBaseMsgItemView) {
                messages.add(((IMBaseMsgItemView) view).getMessage());
            }
        }
        return messages;
    }

    /**
     * 托管数据源的UI面板
     */
    public void attachPanel(ListWidgetPanel.ListPanelHost<UIMessage> panel) {
        // The listener registration is global and stays until unregisterListener removes it.
        this.panel = panel;
        //注册全局状态监听
        IMClient.getInstance().addConnectListener(this);
    }

    public void notifyAdapterChanged() {
        RecyclerView.Adapter adapter = getPanel().getRecyclerView().getAdapter();
        // Posts the full refresh through the scheduler instead of calling it directly here.
        com.sankuai.xm.threadpool.scheduler.Scheduler.getInstance().post(adapter::notifyDataSetChanged);
    }


    /**
     * UI层可直接调用添加
     *
     * @param messages 待添加的消息
     */
    @Trace(name = "update_ui", type = TraceType.end)
    public void updateMessages(List<UIMessage> messages) {
        if (null == getPanel()) return;
        // Type 1 matches the refresh-message-content event; a WidgetHost turns these params into
        // an Event for its onEvent.
        getPanel().applyUpdate(new ListWidgetPanel.UpdateParams<UIMessage>(1).setItems(messages));
    }



    /**
     * 监听界面更新事件
     *
     * @param data Panel的数据传递载体
     */
    public void onPanelData(ListWidgetPanel.ListData<UIMessage> data) {
        //DO NOTHING
    }


    public ListWidgetPanel.ListPanelHost<UIMessage> getPanel() {
        return panel;
    }

    /**
     * 退出注册监听
     */
    public void unregisterListener() {
        //退出全局状态监听
        IMClient.getInstance().removeConnectListener(this);
    }

    /**
     * Connection callbacks are empty here; subclasses override the ones they need.
     */
    @Override
    public void onConnected(long serverTime, String session, String clientIp, String module) {

    }

    @Override
    public void onLogoff(boolean tokenRefresh) {

    }

    @Override
    public void onStatusChanged(ConnectionState state) {

    }

    @Override
    public void onKickedOut(long serverTime, int reason) {

    }

    @Override
    public void onAuthError(int code) {

    }
}
