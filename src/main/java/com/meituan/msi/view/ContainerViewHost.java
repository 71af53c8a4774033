package com.meituan.msi.view;

import android.view.View;

/**
 * Where a container hosts the native views its APIs create (e.g. input, canvas).
 */
public interface ContainerViewHost {
    void addView(View view);

    void removeView(View view);
}
