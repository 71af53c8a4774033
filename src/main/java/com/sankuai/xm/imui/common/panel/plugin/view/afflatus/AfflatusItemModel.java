/*
 * Holds one suggested reply from the inspirational-reply response, with flags for how it was
 * produced or why it failed, and the id that travels with it when it is sent as a message and when
 * its show and click events are reported.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.afflatus;

public class AfflatusItemModel {

    /**
     * Text shown on the row and used as the message body; the adapter sends it only when it is
     * non-empty and isDefaultReply is false.
     */
    private String inspirationReply;
    //是否是默认文案
    private boolean isDefaultReply;
    //是否命中安全风险
    private boolean isHitSecurityRisk;
    //是否因为服务繁忙、请稍后在试而导致的生成失败
    private boolean isExceedRequestError;
    //是否是其他类型的错误
    private boolean isOtherTypeError;

    /**
     * Attached to the created text message and to the item show and click statistics for this
     * reply.
     */
    private String inspirationReplyId;

    public String getInspirationReply() {
        return inspirationReply;
    }

    public String getInspirationReplyId() {
        return inspirationReplyId;
    }

    /**
     * When true the adapter draws the row in a dimmer white, and a click sends nothing and does
     * not close the panel.
     */
    public boolean isDefaultReply() {
        return isDefaultReply;
    }

    public boolean isExceedRequestError() {
        return isExceedRequestError;
    }

    public boolean isHitSecurityRisk() {
        return isHitSecurityRisk;
    }

    public boolean isOtherTypeError() {
        return isOtherTypeError;
    }

    public void setDefaultReply(boolean defaultReply) {
        isDefaultReply = defaultReply;
    }

    public void setExceedRequestError(boolean exceedRequestError) {
        isExceedRequestError = exceedRequestError;
    }

    public void setHitSecurityRisk(boolean hitSecurityRisk) {
        isHitSecurityRisk = hitSecurityRisk;
    }

    public void setInspirationReply(String inspirationReply) {
        this.inspirationReply = inspirationReply;
    }

    public void setInspirationReplyId(String inspirationReplyId) {
        this.inspirationReplyId = inspirationReplyId;
    }

    public void setOtherTypeError(boolean otherTypeError) {
        isOtherTypeError = otherTypeError;
    }

    /**
     * Also reached through AfflatusModel.toString, which prints the whole reply list.
     */
    @Override
    public String toString() {
        return "AfflatusItemModel{" +
                "inspirationReply='" + inspirationReply + '\'' +
                ", isDefaultReply=" + isDefaultReply +
                ", isHitSecurityRisk=" + isHitSecurityRisk +
                ", isExceedRequestError=" + isExceedRequestError +
                ", isOtherTypeError=" + isOtherTypeError +
                ", inspirationReplyId='" + inspirationReplyId + '\'' +
                '}';
    }
}
