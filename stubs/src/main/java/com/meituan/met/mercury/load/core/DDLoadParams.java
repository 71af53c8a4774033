// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): parameters of one load.
package com.meituan.met.mercury.load.core;

public class DDLoadParams {
    public final int loadType;
    public int preloadTag;
    public String businessSdkVersion;

    public DDLoadParams(int loadType) {
        this.loadType = loadType;
    }

    public void setBusinessSdkVersion(String businessSdkVersion) {
        this.businessSdkVersion = businessSdkVersion;
    }
}
