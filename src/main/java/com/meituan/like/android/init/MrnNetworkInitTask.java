/*
 * Loads the request interceptors registered through ServiceLoader and registers each one with the
 * MRN request module, in the order the loader returns them.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.android.mrn.network.IMRNRequestModuleInterceptors;
import com.meituan.android.mrn.network.RequestModuleInterceptors;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

/**
 * MRN 网络：把 ServiceLoader 注册的请求拦截器（如数据预请求）装到 MRN 请求模块上。
 */
public class MrnNetworkInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        List<IMRNRequestModuleInterceptors> interceptors = ServiceLoader.loadInstances(IMRNRequestModuleInterceptors.class, null);
        // A null result means there is nothing to register, and returning here keeps the loop from
        // running on null.
        if (interceptors == null) {
            return;
        }
        for (IMRNRequestModuleInterceptors item : interceptors) {
            RequestModuleInterceptors.register(item);
        }
    }
}
