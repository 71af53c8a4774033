package com.meituan.android.mmpaas;

import java.util.List;

/**
 * Stand-in for the maker's mmpaas SDK: what the app hands to MmpaasLauncher.init: the classes whose Init and Builder
 * methods it integrates, and the values that only the app can supply (AutoWired.appSupplyOnlyName).
 */
public interface InitAdapter {

    List<String> initClassNames();

    Object supply(String name);
}
