/*
 * Startup hook registered as kllogger.init, after the logan and codelog inits. It stores the
 * context and falls back to a ContextTagsProvider when no provider is injected. It then calls
 * KLLogger.init with the enable value from the kllogger parameter group, default true, and the
 * build debug flag.
 */
package com.rentenia.android.logger;

import android.content.Context;

import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;

public class KLLoggerInit {
    public static Context appContext;

    @Init(id = "kllogger.init", dependsInitIds = {"logan.init", "codelog.init"}, mustFinishOnStage = false, supportMultipleProcess = true)
    public static void init(Context context, @AutoWired(id = "debug", propArea = "build", propKey = "debug") boolean debug, @AutoWired(id = "raptorTagsProvider", optional = true) RaptorTagsProvider raptorTagsProvider) {
        appContext = context;
        if (raptorTagsProvider == null){
            raptorTagsProvider = new ContextTagsProvider(context);
        }
        KLLogger.init(com.meituan.android.mmpaas.MmpaasParams.INSTANCE.group("kllogger").get("enable", Boolean.TRUE).booleanValue(), debug, raptorTagsProvider);
    }
}
