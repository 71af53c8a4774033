package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK (placeholder name): areas, sections and categories of the MmpaasParams store. */
public final class BackgroundTaskExecutor {

    public static final BackgroundTaskExecutor instance = new BackgroundTaskExecutor();
    public static final BackgroundTaskExecutor INSTANCE = instance;

    private BackgroundTaskExecutor() {
    }

    public ParamGroup getArea(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }

    public ParamGroup getSection(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }

    public ParamGroup getCategory(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }
}
