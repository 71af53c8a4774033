// Stand-in for the pre-download interfaces (com.sankuai.meituan.ipredownload): a container that can pre-download a
// page's resources.
package com.sankuai.meituan.ipredownload;

import java.util.Map;

public interface IPreDownload {

    void preDownload(String url, Map<String, String> extras);
}
