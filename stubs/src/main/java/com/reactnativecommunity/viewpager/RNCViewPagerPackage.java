package com.reactnativecommunity.viewpager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the RN community view-pager package. The pager is a view
 * manager and the RN runtime stand-in draws no RN views, so the package has no native modules.
 */
public class RNCViewPagerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
