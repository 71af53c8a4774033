/*
 * Serves getCityById by handing the call to a GetCityByIdHandler extension through
 * handleByExtension. If no extension reports the call handled, the API fails with "host not yet
 * supported" as ErrorDetail(2, 29001).
 */
package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ErrorDetail;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.extend.ExtendableMsiApi;

public class GetCityByIdApi extends ExtendableMsiApi {

    /**
     * 根据 id 获取城市
     */
    @MsiApiMethod(name = "getCityById", request = GetCityByIdParam.class, response = GetCityByIdResponse.class)
    public void getCityById(final GetCityByIdParam param, final ApiBean apiBean) {
        // Returning here keeps the fallback failure from also firing after an extension has taken
        // the call.
        if (handleByExtension(apiBean, "getCityById", param, GetCityByIdHandler.class).handled) {
            return;
        }
        apiBean.onFailure("宿主尚未支持", new ErrorDetail(2, 29001));
    }
}
