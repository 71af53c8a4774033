/*
 * Forwards the pre-download work described by a matched PreDownloadBean to engines found through
 * ServiceLoader, and records each dispatch. preDownloadByChannel walks the bean's resource entries
 * one by one. For each entry it looks up the engine for that entry's channel and makes one call,
 * then writes an optional monitor record and a log message. preDownloadDDD instead hands the whole
 * resource list to a single engine in one call. Both methods read the channel switches and the
 * monitor and console flags from the PreDownloadManager2 singleton.
 */
package com.sankuai.meituan.predownload.impl.util;

import com.dianping.networklog.Logan;
import com.google.gson.JsonObject;
import com.meituan.android.turbo.JsonSerializer;
import com.meituan.android.turbo.exceptions.SerializeException;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.ipredownload.IPreDownload;
import com.sankuai.meituan.ipredownload.IPreDownloadDDD;
import com.sankuai.meituan.predownload.impl.PreDownloadBean;
import com.sankuai.meituan.predownload.impl.mvc.PreDownloadManager2;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包了一层分发预下载调用引擎
 */
public class PreDownloadDispatch {

    /**
     * preloadType must be non-null, because it is compared with equals when the log message is
     * built.
     */
    public static void preDownloadByChannel(String preloadType, PreDownloadBean preDownloadBean, String currentPageUrl, Map<String, String> extraInfo) {
        if (null == preDownloadBean || CollectionUtils.isEmpty(preDownloadBean.resList)) {
            return;
        }
        // The switch map is keyed by channel name, and only an explicit false disables a channel;
        // a channel with no entry counts as enabled.
        HashMap<String, Boolean> hitUrlList = PreDownloadManager2.getInstance().getChannelSwitches();
        for (int i = 0; i < preDownloadBean.resList.size(); i++) {
            if (preDownloadBean.resList.get(i) == null) {
                continue;
            }
            String channel = preDownloadBean.resList.get(i).channel;

            // Example: with switches {"a": false}, entries on channel "a" are skipped, while
            // entries on an unlisted channel "b" are dispatched.
            if (null != hitUrlList.get(channel) && !hitUrlList.get(channel)) {
                continue;
            }

            // Only the first implementation registered under this channel key receives the call.
            List<IPreDownload> services = ServiceLoader.load(IPreDownload.class, channel);
            if (null == services || services.isEmpty()) {
                continue;
            }
            String routerUrl = preDownloadBean.routerURL;

            List<String> bundleNameList = preDownloadBean.resList.get(i).bundleNameList;
            if (CollectionUtils.isEmpty(bundleNameList)) {
                continue;
            }
            // The engine is called before monitoring and logging, so records exist only for
            // entries actually dispatched; entries skipped above leave no trace.
            services.get(0).preDownload(preloadType, routerUrl, bundleNameList, extraInfo);
            // Computed once so the monitor record and the log message show the same text.
            String bundleNameListStr = bundleNameList.toString();
            if (PreDownloadManager2.getInstance().isMonitorEnabled()) {
                JsonObject tmp = new JsonObject();
                tmp.addProperty("preloadType", preloadType);
                tmp.addProperty("channel", channel);
                tmp.addProperty("currentPageUrl", currentPageUrl);
                tmp.addProperty("routerURL", routerUrl);
                tmp.addProperty("bundleNameList", bundleNameListStr);
                PreDownloadManager2.getInstance().addMonitorRecord(tmp);
            }
            StringBuilder logan = new StringBuilder();
            // Any other preloadType gets no heading lines, only the engine-name line.
            if (preloadType.equals("homepage")) {
                logan.append("首屏预下载")
                        .append("\n");
                logan.append("首屏预下载列表: ").append(bundleNameListStr).append("\n");
            } else if (preloadType.equals("asNeed")) {
                logan.append("按需下载")
                        .append("\n");
                logan.append("当前页面的url: ").append(currentPageUrl).append("\n");
                logan.append("路由url: ").append(routerUrl).append("\n");
                logan.append("根据url匹配上的按需下载列表: ").append(bundleNameListStr).append("\n");
            } else if (preloadType.equals("category")) {
                logan.append("金刚区预下载")
                        .append("\n");
                logan.append("金刚区传入的的url: ").append(currentPageUrl).append("\n");
                logan.append("路由url: ").append(routerUrl).append("\n");
                logan.append("根据url匹配上的按需下载列表: ").append(bundleNameListStr).append("\n");
            }
            logan.append("下载所用引擎名称: ").append(channel);
            // Written whatever the monitor and console flags are.
            Logan.w("pre_download_logan " + logan, 3);

            if (PreDownloadManager2.getInstance().isConsoleLogEnabled()) {
                // Line breaks are replaced by a separator so the whole message prints as a single
                // console line.
                System.out.println("pre_download_impl>>> " + logan.toString().replaceAll("\r\n|\r|\n", "——————"));
            }
        }
    }

    /**
     * Unlike the per-channel path, the "ddd" switch is checked before the bean is validated, and
     * all resources go to one engine.
     */
    public static void preDownloadDDD(String preloadType, PreDownloadBean preDownloadBean, Map<String, String> extraInfo) {
        HashMap<String, Boolean> hitUrlList = PreDownloadManager2.getInstance().getChannelSwitches();
        if (null != hitUrlList.get("ddd") && !hitUrlList.get("ddd")) {
            return;
        }
        if (null == preDownloadBean || CollectionUtils.isEmpty(preDownloadBean.resList)) {
            return;
        }
        // Loaded with a null key, and only the first implementation is used.
        List<IPreDownloadDDD> services = ServiceLoader.load(IPreDownloadDDD.class, null);
        if (null == services || services.isEmpty()) {
            return;
        }
        services.get(0).preDownload(preloadType, preDownloadBean.routerURL, preDownloadBean.resList, extraInfo);
        // Serialization runs after the engine call, so a SerializeException drops only the monitor
        // record and log; the download request has already been made.
        try {
            String resList = JsonSerializer.toJson(preDownloadBean.resList);
            if (PreDownloadManager2.getInstance().isMonitorEnabled()) {
                JsonObject tmp = new JsonObject();
                tmp.addProperty("preloadType", preloadType);
                tmp.addProperty("routerURL", preDownloadBean.routerURL);
                tmp.addProperty("resList", resList);
                PreDownloadManager2.getInstance().addMonitorRecord(tmp);
            }
            StringBuilder logan = new StringBuilder();
            logan.append("DDD下载")
                    .append("\n");
            logan.append("透传给DDD的下载列表: ").append(resList).append("\n");
            Logan.w("pre_download_logan " + logan, 3);
            if (PreDownloadManager2.getInstance().isConsoleLogEnabled()) {
                System.out.println("pre_download_impl>>> " + logan.toString().replaceAll("\r\n|\r|\n", "——————"));
            }
        } catch (SerializeException e) {
            e.printStackTrace();
        }
    }
}
