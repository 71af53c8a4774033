/*
 * What preload was asked for: app id, target path, WebView flag.
 */
package com.meituan.msc.modules.preload;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class PreloadResultData {
    public String appId;
    public String targetPath;
    public boolean preloadWebView;
}
