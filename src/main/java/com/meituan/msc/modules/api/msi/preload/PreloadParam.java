/*
 * Holds the arguments of a preload call; the param checker requires appId, and the other two
 * fields are optional.
 */
package com.meituan.msc.modules.api.msi.preload;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class PreloadParam {
    @MsiParamChecker(required = true)
    public String appId;
    public String targetPath;
    public boolean preloadWebView;
}
