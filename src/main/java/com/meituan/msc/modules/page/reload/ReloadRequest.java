package com.meituan.msc.modules.page.reload;

/**
 * A request to load a page again, e.g. after its renderer died.
 */
public class ReloadRequest {
    public final int pageId;
    public final String reason;

    public ReloadRequest(int pageId, String reason) {
        this.pageId = pageId;
        this.reason = reason;
    }
}
