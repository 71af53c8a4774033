package com.meituan.msi;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The _mt part of a call's params: what the host adds to it.
 */
@MsiSupport
public class BaseMtParam {
    public String sceneToken;
}
