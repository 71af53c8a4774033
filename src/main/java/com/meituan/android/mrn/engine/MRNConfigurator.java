/*
 * Keeps the host app's MRN settings. The app provider goes to the static AppProviderHolder, while
 * the city control and the package builders live on this instance, which MRNInstance reads through
 * MRNInitializer when it builds its native modules.
 */
package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.config.AppProviderHolder;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.city.CityControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host app's settings of the MRN container.
 */
public class MRNConfigurator {

    private CityControl cityControl;
    /**
     * The copy-on-write list lets builders be added and copied from different threads without a
     * lock.
     */
    private final List<IMRNPackageBuilder> packageBuilders = new CopyOnWriteArrayList<>();

    public void setAppProvider(AppProvider appProvider) {
        AppProviderHolder.setAppProvider(appProvider);
    }

    public void setCityControl(CityControl cityControl) {
        this.cityControl = cityControl;
    }

    public CityControl getCityControl() {
        return cityControl;
    }

    /**
     * Adds the host app's own RN packages to every MRN instance.
     */
    public void addPackageBuilder(IMRNPackageBuilder builder) {
        // Null and an already added builder (by equals) are skipped, so this list never holds the
        // same builder twice.
        if (builder != null && !packageBuilders.contains(builder)) {
            packageBuilders.add(builder);
        }
    }

    public List<IMRNPackageBuilder> getPackageBuilders() {
        // A copy, so callers cannot change the registered builders.
        return new ArrayList<>(packageBuilders);
    }
}
