/*
 * Holds a scene token; NetworkTypeParam nests it under its _mt field.
 */
package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class NetworkTypeMtparam {
    public String sceneToken;
}
