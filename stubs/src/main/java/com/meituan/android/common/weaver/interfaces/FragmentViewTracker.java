// Stand-in for the maker's page-load monitoring SDK "weaver": the fragment view hook, handed to the page tracker.
package com.meituan.android.common.weaver.interfaces;

import android.app.Activity;
import android.view.View;

public class FragmentViewTracker {
    private static final FragmentViewTracker INSTANCE = new FragmentViewTracker();

    public static FragmentViewTracker getInstance() {
        return INSTANCE;
    }

    public void onViewCreated(Activity activity, Object fragment, View view) {
        Weaver.getInstance().onFragmentViewCreated(activity, fragment, view);
    }
}
