// Stand-in for the pre-download interfaces (com.sankuai.meituan.ipredownload): one resource of a pre-download.
package com.sankuai.meituan.ipredownload;

import java.util.List;

public class ResEntity {

    public boolean isDDD;
    public String channel;
    public List<String> bundleNameList;
}
