/*
 * Request body wrapping a NetworkTypeMtparam in _mt, as GetNetworkStatusParam does with
 * BaseMtParam.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class NetworkTypeParam {
    public NetworkTypeMtparam _mt;
}
