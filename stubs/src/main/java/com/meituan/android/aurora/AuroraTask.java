package com.meituan.android.aurora;

import android.app.Application;

/** Stand-in for the maker's startup SDK: one startup task that AuroraTaskManager runs. */
public abstract class AuroraTask {

    public abstract void execute(Application application);
}
