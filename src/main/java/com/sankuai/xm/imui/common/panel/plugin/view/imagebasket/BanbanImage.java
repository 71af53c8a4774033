/*
 * Holds one picked image: its local file path, a random id fixed at construction, the URL it gets
 * once uploaded, and an integer status that the processor moves through the upload and audit
 * stages. Equality depends only on the id.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.imagebasket;

import androidx.annotation.Nullable;

import java.util.UUID;

public class BanbanImage {
    private final String localPath;
    private String onlineUrl;
    // 图片ID, 用于标识图片
    private final String id;
    // 状态: 上传中、审核中、通过、失败
    public static final int STATUS_INITIAL = 0;
    public static final int STATUS_UPLOADING = 10;
    public static final int STATUS_AUDITING = 20;
    public static final int STATUS_UPLOAD_FAIL = 13;
    public static final int STATUS_AUDIT_SUCCEED = 27;
    public static final int STATUS_AUDIT_FAIL = 23;
    public static final int STATUS_UPLOAD_SUCCEED = 17;
    private int status;
    
    public BanbanImage(String localPath) {
        this.localPath = localPath;
        // Each instance gets a fresh random id, so picking the same file twice yields two distinct
        // entries.
        this.id = UUID.randomUUID().toString();
    }
    
    public String getId() {
        return id;
    }
    
    public String getLocalPath() {
        return localPath;
    }
    
    public String getOnlineUrl() {
        return onlineUrl;
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    /**
     * 判断当前图片是否审核通过
     * @return true表示审核通过，可以发送；false表示未通过审核
     */
    public boolean isAuditSucceed() {
        return this.status == STATUS_AUDIT_SUCCEED;
    }
    
    @Override
    public boolean equals(@Nullable Object obj) {
        // Two instances are equal only when their ids match, so the same path loaded twice
        // compares unequal; list lookups such as indexOf rely on this.
        if (obj instanceof BanbanImage) {
            return id.equals(((BanbanImage) obj).id);
        } else {
            return false;
        }
    }
}
