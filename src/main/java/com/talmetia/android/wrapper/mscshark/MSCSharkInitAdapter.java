/*
 * Gives MSC its network call factory after the network singletons and MSC itself are set up, and
 * can force MSC onto Shark. An injected factory is used when present, and otherwise the
 * "defaultnvnetwork" factory from CallFactorySingleton.
 */
package com.talmetia.android.wrapper.mscshark;

import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;
import com.meituan.android.singleton.CallFactorySingleton;
import com.meituan.msc.extern.MSCNetworkConfig;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MSCSharkInitAdapter {
    @Init(id = "msc.shark.init", dependsInitIds = {
            "netsingleton.init", "msc.init"
    }, supportMultipleProcess = true, onlyRunOnProcess = {"main", ":mscMiniApp0", })
    public static void init(@AutoWired(id = "forceUseShark", optional = true, appSupplyOnlyName = "forceUseShark") boolean forceShark,
                            @AutoWired(id = "sharkFactory", optional = true) RawCall.Factory factory) {

        // A null factory means none was wired, so the named default factory is used instead.
        if(factory == null){
            factory = CallFactorySingleton.getCallFactory("defaultnvnetwork");
        }
        MSCNetworkConfig.setCallFactory(factory);
        // Only a true flag is applied, so false leaves MSC's existing Shark setting unchanged.
        if (forceShark) {
            MSCNetworkConfig.setForceUseShark(Boolean.TRUE);
        }
    }
}
