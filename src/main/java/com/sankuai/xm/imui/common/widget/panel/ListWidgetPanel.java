package com.sankuai.xm.imui.common.widget.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.common.widget.ListWidget;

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

        /**
         * Returns this so setItems can be chained after the constructor.
         */
        public ListData<D> setItems(List<D> items) {
            // The list is stored by reference, so later changes by the caller show through.
            this.items = items;
            return this;
        }
    }



    public static class UpdateParams<D> {
        public List<D> items;
        public int type;
        /**
         * Created once per instance and final; callers can only add entries, not replace the map.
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
     * Only installed ListWidget instances get the data; other widgets are skipped. The cast is
     * unchecked, so the item type is not verified at runtime.
     */
    @SuppressWarnings("unchecked")
    public void dispatchData(ListData<D> data) {
        final List<BaseWidget> widgets = getInstalledWidgets();
        for (BaseWidget widget : widgets) {
            if (widget instanceof ListWidget) {
                ((ListWidget<D>) widget).onDataChanged(data);
            }
        }
    }
}
