/*
 * Request data for picking a city: a title string plus _mt extras.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class PickCityParam {
    public String title;
    public BaseMtParam _mt;
}
