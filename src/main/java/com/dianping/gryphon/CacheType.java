/*
 * Defines the named cache directories, each with a name used as the DPCache cache name, an
 * optional file-count and size limit, and a version range; a limit of Integer.MAX_VALUE means no
 * limit.
 */
package com.dianping.gryphon;

public enum CacheType {

    /**
     * name: 缓存名称, 新增缓存的时候一定不能重复
     *
     * countLimit: 这个目录支持的最大的文件数量
     *
     * sizeLimitMb: 这个目录支持的最大的占用大小 单位 Mb
     *
     * minVersion: 支持的app的最小version
     *
     * maxVersion: 支持的app的最大version
     */

    DEFAULT("default", 15, Integer.MAX_VALUE, 0, 0),

    JS_RESOURCE("js_resource", Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

    public String name;

    public boolean hasCountLimit;

    public boolean hasSizeLimit;

    public int countLimit;

    public int sizeLimitBytes;

    public int minVersion;

    public int maxVersion;

    CacheType(String name, int countLimit, int sizeLimitMb, int minVersion, int maxVersion) {
        this.name = name;
        // Integer.MAX_VALUE marks "no limit", so DEFAULT (15 files) gets hasCountLimit true and
        // JS_RESOURCE gets false.
        this.hasCountLimit = countLimit != Integer.MAX_VALUE;
        this.hasSizeLimit = sizeLimitMb != Integer.MAX_VALUE;
        this.countLimit = countLimit;
        // Two 10-bit shifts multiply megabytes by 1048576, e.g. 2 Mb becomes 2097152 bytes;
        // hasSizeLimit is judged on the unshifted value.
        this.sizeLimitBytes = sizeLimitMb << 10 << 10;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }
}
