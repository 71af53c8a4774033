// Stand-in for the pre-download interfaces (com.sankuai.meituan.ipredownload): a container (one channel) that
// pre-downloads the named bundles of a page.
package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

public interface IPreDownload {

    void preDownload(String preloadType, String routerUrl, List<String> bundleNameList, Map<String, String> extraInfo);
}
