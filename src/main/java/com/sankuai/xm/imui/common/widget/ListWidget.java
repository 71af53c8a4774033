/*
 * Widget whose host data is a list panel host; subclasses override onDataChanged to react to list
 * data that the panel dispatches.
 */
package com.sankuai.xm.imui.common.widget;

import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;

public abstract class ListWidget<D> extends BaseWidget<ListWidgetPanel.ListPanelHost<D>> {
    /**
     * 列表数据发生变化
     */
    public void onDataChanged(ListWidgetPanel.ListData<D> data) {
    }

}
