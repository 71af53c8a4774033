/*
 * Request for getNetworkStatus; its optional _mt supplies the scene token.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetNetworkStatusParam {
    public BaseMtParam _mt;
}
