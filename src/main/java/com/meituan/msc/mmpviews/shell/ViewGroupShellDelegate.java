package com.meituan.msc.mmpviews.shell;

import android.view.ViewGroup;

/**
 * The view group a shell view manager works on for a native view.
 */
public class ViewGroupShellDelegate {
    public final ViewGroup viewGroup;

    public ViewGroupShellDelegate(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }
}
