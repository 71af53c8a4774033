/*
 * Carries one inspirational-reply response: the list of suggested replies, the request id that a
 * later load-more call sends back, and whether the view should offer a regenerate entry.
 * AfflatusOptionView treats the response as failed when isEmpty() is true, and otherwise appends
 * the replies to its own list.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.afflatus;

import java.util.List;

public class AfflatusModel {

    private String userId;
    private String agentId;
    //是否需要重新生成，决定界面上是否显示重试入口
    private boolean isNeedRegenerated;

    private String errorMsg;

    private String modelType;
    /**
     * Saved by the view after a successful first load and sent as the request id of the load-more
     * call; the first request sends an empty string instead.
     */
    private String inspirationalReplyRequestId;

    /**
     * May be null; the view checks isEmpty() before reading it, because it passes this list
     * straight to addAll.
     */
    private List<AfflatusItemModel> inspirationalReplies;

    public String getAgentId() {
        return agentId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<AfflatusItemModel> getInspirationalReplies() {
        return inspirationalReplies;
    }

    public String getInspirationalReplyRequestId() {
        return inspirationalReplyRequestId;
    }

    public String getModelType() {
        return modelType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A missing list and an empty one both count as no replies: null gives true, [] gives true,
     * and a list with one item gives false.
     */
    public boolean isEmpty() {
        return inspirationalReplies == null || inspirationalReplies.isEmpty();
    }
    /**
     * Read only after a non-empty first load; true makes the view show its inline retry entry
     * below the list.
     */
    public boolean isNeedRegenerated() {
        return isNeedRegenerated;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setInspirationalReplies(List<AfflatusItemModel> inspirationalReplies) {
        this.inspirationalReplies = inspirationalReplies;
    }

    public void setInspirationalReplyRequestId(String inspirationalReplyRequestId) {
        this.inspirationalReplyRequestId = inspirationalReplyRequestId;
    }
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setNeedRegenerated(boolean needRegenerated) {
        isNeedRegenerated = needRegenerated;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "AfflatusModel{" +
                "userId='" + userId + '\'' +
                ", agentId='" + agentId + '\'' +
                ", isNeedRegenerated=" + isNeedRegenerated +
                ", errorMsg='" + errorMsg + '\'' +
                ", modelType='" + modelType + '\'' +
                ", inspirationalReplyRequestId='" + inspirationalReplyRequestId + '\'' +
                ", inspirationalReplies=" + inspirationalReplies +
                '}';
    }
}
