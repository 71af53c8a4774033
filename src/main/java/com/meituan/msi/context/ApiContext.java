package com.meituan.msi.context;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;

/**
 * What a container tells MSI about itself: its activity and how far that activity has come.
 */
public interface ApiContext {
    Activity getActivity();

    Lifecycle.State getLifecycleState();

    Context getContext();
}
