/*
 * Request data for a city lookup: a numeric city id plus _mt extras.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetCityByIdParam {
    public long cityId;
    public BaseMtParam _mt;
}
