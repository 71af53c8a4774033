package com.meituan.android.mrn.engine;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One MRN (RN) instance: its context and the native modules of the packages that the host app
 * and ServiceLoader supply. There is no JS engine, so no bundle runs in it.
 */
public class MRNInstance {

    private final ReactApplicationContext reactContext;
    private Map<String, NativeModule> nativeModules;

    public MRNInstance(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    /**
     * The native modules by the name JS knows them by; built and initialised on first use.
     */
    public synchronized Map<String, NativeModule> getNativeModules() {
        if (nativeModules == null) {
            nativeModules = new LinkedHashMap<>();
            List<IMRNPackageBuilder> builders = new ArrayList<>(MRNInitializer.getConfigurator(null).getPackageBuilders());
            List<IMRNPackageBuilder> loaded = ServiceLoader.loadInstances(IMRNPackageBuilder.class, null);
            if (loaded != null) {
                builders.addAll(loaded);
            }
            for (IMRNPackageBuilder builder : builders) {
                List<ReactPackage> packages = builder.buildReactPackage();
                if (packages == null) {
                    continue;
                }
                for (ReactPackage reactPackage : packages) {
                    for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                        module.initialize();
                        nativeModules.put(module.getName(), module);
                    }
                }
            }
        }
        return nativeModules;
    }
}
