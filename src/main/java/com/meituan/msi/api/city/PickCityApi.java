/*
 * Serves pickCity by handing the call to a PickCityHandler extension through handleByExtension.
 * Otherwise it reports "host not yet supported" through onError with ErrorInfo(2, 4), unlike
 * GetCityByIdApi's onFailure.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ErrorInfo;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.extend.ExtendableMsiApi;

public class PickCityApi extends ExtendableMsiApi {

    /**
     * 城市选择
     */
    @MsiApiMethod(name = "pickCity", request = PickCityParam.class, response = PickCityResponse.class)
    public void pickCity(final PickCityParam param, final ApiBean apiBean) {
        if (handleByExtension(apiBean, "pickCity", param, PickCityHandler.class).handled) {
            return;
        }
        apiBean.onError("宿主尚未支持", new ErrorInfo(2, 4));
    }

}
