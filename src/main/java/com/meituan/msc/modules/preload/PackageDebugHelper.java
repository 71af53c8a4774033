package com.meituan.msc.modules.preload;

import com.meituan.msc.modules.container.ContainerParams;

/**
 * The debug package a preview launch asks for, named by its preview URL.
 */
public class PackageDebugHelper {
    public static final PackageDebugHelper INSTANCE = new PackageDebugHelper();

    public String getDebugPackage(String appId, ContainerParams params) {
        return params == null ? null : params.getPreviewUrl();
    }
}
