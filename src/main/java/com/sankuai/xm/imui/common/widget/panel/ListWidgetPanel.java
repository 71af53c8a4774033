/*
 * Hosts widgets over a list and defines the data types passed each way between the host and its
 * widgets. A host page supplies an Adapter through setAdapter, which stores it and installs
 * widgets with it. Traffic from the host to widgets goes through handleEvent, which calls onBind
 * on Widget instances, and through dispatchData, which calls onDataChanged on ListWidget
 * instances. Traffic from widgets to the host goes as UpdateParams through
 * ListPanelHost.applyUpdate, which the WidgetHost default turns into an Event for onEvent.
 */
package com.sankuai.xm.imui.common.widget.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.common.widget.ListWidget;
import com.sankuai.xm.imui.common.widget.Widget;

import java.util.ArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListWidgetPanel<D> extends WidgetPanel<BaseWidget> {

    public static class ListData<D> extends PanelData {
        public List<D> items;

        public ListData(int type) {
            super(type);
        }

        public List<D> getItems() {
            return items;
        }

        public ListData<D> setItems(List<D> items) {
            this.items = items;
            return this;
        }
    }



    public static class UpdateParams<D> {
        public List<D> items;
        public int type;
        /**
         * Final, so callers fill it rather than replace it; WidgetHost.applyUpdate copies every
         * entry into the Event it builds.
         */
        public final Map<String, Object> extras = new HashMap<>();

        public UpdateParams(int type) {
            this.type = type;
        }

        public List<D> getItems() {
            return items;
        }



        public int getType() {
            return type;
        }

        public UpdateParams<D> setItems(List<D> items) {
            this.items = items;
            return this;
        }
    }

    /**
     * 宿主发给挂件的事件
     */
    public static class PanelEvent<D> extends ListData<D> {
        public PanelEvent(int type) {
            super(type);
        }

        /**
         * Alias for the inherited items, and setData writes the same field, so both names refer to
         * one list.
         */
        public List<D> getData() {
            return getItems();
        }

        public PanelEvent<D> setData(List<D> data) {
            setItems(data);
            return this;
        }
    }

    /**
     * 挂件发给宿主的事件: 1 刷新消息内容, 2 刷新消息附加信息
     */
    public static class Event<D> extends UpdateParams<D> {
        public Event(int type) {
            super(type);
        }

        public List<D> getData() {
            return getItems();
        }
    }

    /**
     * 挂件看到的宿主
     */
    public interface WidgetHost<D> extends ListPanelHost<D> {
        List<D> getDataList();

        void onEvent(Event<D> event);

        /**
         * Serves the list panel's item query from the host's own data list.
         */
        @Override
        default List<D> getItems() {
            return getDataList();
        }

        @Override
        default void applyUpdate(UpdateParams<D> update) {
            // An Event passes through unchanged; any other UpdateParams is copied into a new Event
            // with the same type, items and extras, so onEvent always receives an Event.
            if (update instanceof Event) {
                onEvent((Event<D>) update);
                return;
            }
            Event<D> event = new Event<>(update.getType());
            event.setItems(update.getItems());
            event.extras.putAll(update.extras);
            onEvent(event);
        }
    }

    /**
     * 由宿主页面实现
     */
    public interface Adapter<D> extends WidgetHost<D> {
    }

    public interface ListPanelHost<D> extends PanelHost<ViewGroup> {
        /**
         * 获取RecyclerView
         *
         * @return RecyclerView
         */
        RecyclerView getRecyclerView();

        /**
         * 获取列表中的数据
         */
        List<D> getItems();

        void applyUpdate(UpdateParams<D> update);
    }

    public ListWidgetPanel(Context context) {
        this(context, null);
    }

    public ListWidgetPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListWidgetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Null until setAdapter is called.
     */
    public Adapter<D> adapter;

    /**
     * 设置宿主并安装挂件
     */
    public void setAdapter(Adapter<D> adapter) {
        this.adapter = adapter;
        installWidgets(adapter);
    }

    /**
     * 把宿主事件分发给已安装的挂件
     */
    @SuppressWarnings("unchecked")
    public void handleEvent(PanelEvent<D> event) {
        if (event == null) {
            return;
        }
        // Iterates a copy, so widgets installed or removed during an onBind call do not disturb
        // this loop; installed widgets that are not Widget instances are skipped.
        for (BaseWidget widget : new ArrayList<>(getInstalledWidgets())) {
            if (widget instanceof Widget) {
                ((Widget<D>) widget).onBind(event);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void dispatchData(ListData<D> data) {
        final List<BaseWidget> widgets = getInstalledWidgets();
        for (BaseWidget widget : widgets) {
            // Only ListWidget instances receive the data; other installed widgets are skipped.
            if (widget instanceof ListWidget) {
                ((ListWidget<D>) widget).onDataChanged(data);
            }
        }
    }
}
