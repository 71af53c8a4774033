// Stand-in for the pre-download interfaces (com.sankuai.meituan.ipredownload): pre-download of DDD resource bundles.
package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

public interface IPreDownloadDDD {

    void preload(String bizType, String bundleSign, List<ResEntity> resEntities, Map<String, String> extras);

    /**
     * The dispatcher's entry: the preload type is the business type and the router URL signs the bundle set.
     */
    default void preDownload(String preloadType, String routerUrl, List<ResEntity> resList, Map<String, String> extraInfo) {
        preload(preloadType, routerUrl, resList, extraInfo);
    }
}
