package com.sankuai.xm.im.transfer.download;

/**
 * A download task: the url, the path it is saved to, its kind, whether an existing file is fetched
 * again, and an extra of the caller.
 */
public class DownloadTask {
    private final String url;
    private final String path;
    private final int type;
    private final boolean force;
    private final Object extra;

    public DownloadTask(String url, String path, int type, boolean force, Object extra) {
        this.url = url;
        this.path = path;
        this.type = type;
        this.force = force;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public boolean isForce() {
        return force;
    }

    public Object getExtra() {
        return extra;
    }
}
