/*
 * Preloads bundles in the background: qualifying resource entries are grouped by channel, and each
 * channel's loader is asked to fetch its bundles from the network only. An entry qualifies only if
 * it is non-null, flagged isDDD, has a non-empty bundle list, and has a non-empty channel other
 * than "msc". Loads start only while MercuryConfig.preloadEnabled is set. Load outcomes are not
 * observed. A single trace holding the whole channel-to-bundles map is reported after every
 * channel's load has been started. The bizType, bundleSign and extras arguments are not read.
 */
package com.meituan.met.mercury.load.preload;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.core.AppEnv;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;
import com.meituan.met.mercury.load.core.Loader;
import com.meituan.met.mercury.load.core.LoaderFactory;
import com.meituan.met.mercury.load.core.MercuryConfig;
import com.meituan.met.mercury.load.utils.CollectionUtils;
import com.meituan.met.mercury.load.utils.MercuryLog;
import com.meituan.met.mercury.load.utils.TraceSession;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.ipredownload.IPreDownloadDDD;
import com.sankuai.meituan.ipredownload.ResEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 预下载实现
 */
public class DDLoaderPreload implements IPreDownloadDDD {
    /**
     * 预下载：按渠道汇总 DDD 资源，在子线程中从网络加载
     *
     * @param resEntities 待预下载的资源
     */
    @Override
    public void preload(String bizType, String bundleSign, final List<ResEntity> resEntities, Map<String, String> extras) {
        // A null or empty list returns at once, so no thread is started for nothing.
        if (resEntities == null || resEntities.size() <= 0) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (resEntities != null && resEntities.size() > 0) {
                    // The flag is read on the background thread when it runs, not at the time
                    // preload is called.
                    if (MercuryConfig.preloadEnabled) {
                        // Maps each channel to the union of its bundle names, so a bundle named by
                        // several entries of one channel is requested once; e.g. entries (a: [x,
                        // y]) and (a: [y, z]) give a -> {x, y, z}.
                        HashMap<String, Set<String>> channelSetMap = new HashMap<String, Set<String>>();
                        Set<String> set;
                        for (ResEntity resEntity : resEntities) {
                            if (resEntity != null
                                    && resEntity.isDDD
                                    && !CollectionUtils.isEmpty(resEntity.bundleNameList)
                                    && !TextUtils.isEmpty(resEntity.channel)
                                    && !TextUtils.equals(resEntity.channel, "msc")) {

                                // Reset for every entry so a set left over from a previous entry's
                                // channel is never reused.
                                set = null;
                                if (channelSetMap.containsKey(resEntity.channel)) {
                                    set = channelSetMap.get(resEntity.channel);
                                }
                                if (set == null) {
                                    set = new HashSet<>();
                                }
                                set.addAll(resEntity.bundleNameList);

                                // Needed when a fresh set was created; for an existing channel it
                                // re-stores the same set object.
                                channelSetMap.put(resEntity.channel, set);
                            }
                        }
                        // When no entry qualified, no trace is created or reported.
                        if (channelSetMap.size() > 0) {
                            TraceSession traceSession = new TraceSession("DDD preload start");
                            traceSession.put("allBundles", channelSetMap.toString());
                            for (Map.Entry<String, Set<String>> channelSet : channelSetMap.entrySet()) {
                                if (channelSet != null) {
                                    String channel = channelSet.getKey();
                                    Set<String> needLoadSet = channelSet.getValue();

                                    // One loader per channel receives that channel's whole bundle
                                    // set in a single call.
                                    Loader loader = LoaderFactory.getLoader(channel);
                                    DDLoadParams loadParams = new DDLoadParams(0);

                                    // 渠道对应的业务 SDK 版本
                                    String businessSdkVersion = AppEnv.getBusinessSdkVersion(channel);
                                    if (!TextUtils.isEmpty(businessSdkVersion)) {
                                        loadParams.setBusinessSdkVersion(businessSdkVersion);
                                    }
                                    // Every preload request carries preloadTag 1, along with a
                                    // business SDK version when the channel has a non-empty one.
                                    loadParams.preloadTag = 1;
                                    // NET_ONLY forces a network fetch. The callback is empty, so
                                    // success or failure does not change anything this method
                                    // does.
                                    loader.load(needLoadSet, DDLoadStrategy.NET_ONLY, loadParams, new LoadCallback() {
                                        @Override
                                        public void onSuccess(@Nullable DDResource result) {
                                        }

                                        @Override
                                        public void onFail(Exception e) {
                                        }
                                    });
                                }
                            }
                            // Reported once, after load has been called for every channel; the
                            // trace holds only the start marker and the bundle map, not load
                            // results.
                            MercuryLog.report(traceSession);
                        }
                    }
                }
            }
        };
        // Runs on a new thread named "DDD-preload", so preload returns without waiting for
        // grouping or loading.
        Jarvis.newThread("DDD-preload", runnable).start();
    }
}
