package com.meituan.android.mrn.engine;

import android.app.Application;

import com.meituan.android.mrn.event.EventCenter;

/**
 * Sets up the MRN container: its configurator, then at init the global listeners that
 * ServiceLoader registers.
 */
public final class MRNInitializer {

    private static final MRNConfigurator configurator = new MRNConfigurator();
    private static volatile Application application;

    private MRNInitializer() {
    }

    public static MRNConfigurator getConfigurator(Application app) {
        if (app != null) {
            application = app;
        }
        return configurator;
    }

    public static void init(Application app) {
        application = app;
        EventCenter.loadListenerRegisters();
    }

    public static Application getApplication() {
        return application;
    }
}
