/*
 * Request for ttsInit: appId is required, and cacheByteLimit, starting at 100 within a declared
 * range of 50 to 500, becomes the init config's cache maximum size.
 */
package com.meituan.ai.fusetts.msi.api;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TTSInitParam {

    @MsiParamChecker(required = true)
    public int appId;

    @MsiParamChecker(min = 50, max = 500)
    public int cacheByteLimit = 100;

}
