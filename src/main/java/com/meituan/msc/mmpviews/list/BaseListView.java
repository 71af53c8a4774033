package com.meituan.msc.mmpviews.list;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.msc.uimanager.UiManagerContext;

/**
 * Base of the native renderer's list views: a RecyclerView with its scroll direction and a switch
 * that lets the user scroll it or not.
 */
public class BaseListView extends RecyclerView {
    public int orientation = VERTICAL;
    public boolean scrollEnabled = true;

    public BaseListView(UiManagerContext context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
