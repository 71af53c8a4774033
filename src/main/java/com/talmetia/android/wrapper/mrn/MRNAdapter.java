/*
 * Hands the MRN engine its app provider and city control, both built from the shared parameter
 * groups, and then starts the engine. The two builder methods supply the "appProvider" and
 * "cityControl" arguments of `mrn.setUp`. `mrn.init` is declared to depend on `mrn.setUp`, so the
 * configurator holds both objects before `MRNInitializer.init` runs.
 */
package com.talmetia.android.wrapper.mrn;

import android.app.Application;

import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.android.mmpaas.ParamGroup;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Builder;
import com.meituan.android.mmpaas.annotation.Init;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.city.CityControl;
import com.meituan.android.mrn.config.city.CityInfo;
import com.meituan.android.mrn.engine.MRNConfigurator;
import com.meituan.android.mrn.engine.MRNInitializer;

/**
 * Connects MRN's AppProvider and CityControl to the values in the talmetia property areas.
 */
public class MRNAdapter {

    @Init(id = "mrn.setUp", runOnUI = true)
    public static void setUp(Application application,
                               @AutoWired(id = "appProvider") AppProvider appConfig,
                             @AutoWired(id = "cityControl") CityControl cityControl) {
        MRNConfigurator engine = MRNInitializer.getConfigurator(application);
        engine.setAppProvider(appConfig);
        engine.setCityControl(cityControl);
    }

    /**
     * Registered as the source of the "appProvider" parameter of mrn.setUp. Each call creates a
     * new MRNAppConfig.
     */
    @Builder(
            targetType = MRNAdapter.class,
            targetMethod = "mrn.setUp",
            targetParameter = "appProvider",
            id = "appProvider"
    )
    public static AppProvider getAppProvider() {
        return new MRNAppConfig();
    }

    @Builder(
            targetType = MRNAdapter.class,
            targetMethod = "mrn.setUp",
            targetParameter = "cityControl",
            id = "cityControl"
    )
    public static CityControl getCityControl() {
        return new CityControl() {
            // The "city" group is fetched once, when the control is created, and is then read at
            // every call.
            public final ParamGroup cityProps = MmpaasParams.INSTANCE.group("city");
            @Override
            public CityInfo getCity(long id) {
                return null;
            }

            @Override
            public long getLocateCityId() {
                // Returns -1 when no "locateCityId" has been stored.
                return cityProps.get("locateCityId", -1L);
            }
        };
    }

    /**
     * Declaring the dependency on "mrn.setUp" makes the engine start only after its providers are
     * set.
     */
    @Init(id = "mrn.init", dependsInitIds = {"serviceloader.setup", "mrn.setUp"}, runOnUI = true)
    public static void init(Application application) {
        MRNInitializer.init(application);
    }
}
