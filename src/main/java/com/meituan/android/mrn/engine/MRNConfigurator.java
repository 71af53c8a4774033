package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.config.AppProviderHolder;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.city.CityControl;

/**
 * The host app's settings of the MRN container.
 */
public class MRNConfigurator {

    private CityControl cityControl;

    public void setAppProvider(AppProvider appProvider) {
        AppProviderHolder.setAppProvider(appProvider);
    }

    public void setCityControl(CityControl cityControl) {
        this.cityControl = cityControl;
    }

    public CityControl getCityControl() {
        return cityControl;
    }
}
