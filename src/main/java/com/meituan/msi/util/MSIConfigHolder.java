package com.meituan.msi.util;

/**
 * Feature switches of MSI. With no config server every switch keeps its default.
 */
public class MSIConfigHolder {
    public static final MSIConfigHolder INSTANCE = new MSIConfigHolder();

    public static MSIConfigHolder getInstance() {
        return INSTANCE;
    }

    public boolean enableBusinessError = true;
    public boolean enableEnterKeyFilter = true;
}
