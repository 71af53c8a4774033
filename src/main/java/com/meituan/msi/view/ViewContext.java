package com.meituan.msi.view;

import android.view.ViewGroup;

/**
 * The view of the container page an API draws into.
 */
public interface ViewContext {
    ViewGroup getContainerView();
}
