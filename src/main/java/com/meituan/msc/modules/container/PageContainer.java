package com.meituan.msc.modules.container;

import android.view.ViewGroup;

/**
 * The view group a container shows its pages in.
 */
public interface PageContainer {
    ViewGroup getContainerView();
}
