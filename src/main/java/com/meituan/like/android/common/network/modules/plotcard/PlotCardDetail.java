/*
 * Holds the details of one plot card as plain mutable fields, each read and written through its
 * own getter and setter with no checks or conversion. Nothing is computed here: counts, colour and
 * like state are whatever a caller last set. Unset fields keep Java defaults, which are null for
 * strings and lists, 0 for numbers and false for the like flag.
 */
package com.meituan.like.android.common.network.modules.plotcard;

import java.util.List;

public class PlotCardDetail {

    // 标题
    private String title;
    // 简介区
    private String introduction;
    // 互动数
    private String interactionNum;
    // 创作者
    private String creator;
    /**
     * Display name and avatar URL of the creator, kept separate from the creator field above;
     * nothing in this class keeps the three consistent.
     */
    private String creatorName;
    private String creatorAvatarUrl;
    // 仔仔id
    private String agentId;
    // 仔仔名字
    private String agentName;
    // 仔仔头像
    private String agentAvatarUrl;
    // 仔仔的介绍
    private String agentIntroduction;
    // 仔仔的互动数
    private String agentInteractionNum;
    // 背景图片
    private String plotImageUrl;
    // 页面主色调
    private String mainColor;
    // 分享数
    private long shareCount;
    // 点赞数
    private long likeCount;
    // 标签
    private List<PlotCardTag> tags;
    // 展示上下文
    private List<CreatePlotCardContext> context;
    // 故事id
    private String plotId;
    // 是否点赞
    private boolean isLike;
    // 状态
    private int status;

    public String getAgentAvatarUrl() {
        return agentAvatarUrl;
    }

    public String getAgentId() {
        return agentId;
    }

    /**
     * This count is a String, like interactionNum, unlike shareCount and likeCount, which are
     * long, so it cannot be incremented as a number here and its text passes through unchanged.
     */
    public String getAgentInteractionNum() {
        return agentInteractionNum;
    }

    public String getAgentIntroduction() {
        return agentIntroduction;
    }

    public String getAgentName() {
        return agentName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this object's context too; getTags behaves the same way.
     */
    public List<CreatePlotCardContext> getContext() {
        return context;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorAvatarUrl() {
        return creatorAvatarUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getInteractionNum() {
        return interactionNum;
    }

    public String getIntroduction() {
        return introduction;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getPlotId() {
        return plotId;
    }

    public String getPlotImageUrl() {
        return plotImageUrl;
    }

    public long getShareCount() {
        return shareCount;
    }

    /**
     * Status is a bare int with no constants or checks here; 0 is both the default and a value the
     * setter may store, so an unset status cannot be told apart from a set 0.
     */
    public int getStatus() {
        return status;
    }

    public List<PlotCardTag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The accessor pair is isLike and setLike, so by JavaBeans naming the property is like while
     * the field is isLike; code matching by field name and code matching by accessor name see
     * different names.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setAgentAvatarUrl(String agentAvatarUrl) {
        this.agentAvatarUrl = agentAvatarUrl;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAgentInteractionNum(String agentInteractionNum) {
        this.agentInteractionNum = agentInteractionNum;
    }

    public void setAgentIntroduction(String agentIntroduction) {
        this.agentIntroduction = agentIntroduction;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setContext(List<CreatePlotCardContext> context) {
        this.context = context;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorAvatarUrl(String creatorAvatarUrl) {
        this.creatorAvatarUrl = creatorAvatarUrl;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setInteractionNum(String interactionNum) {
        this.interactionNum = interactionNum;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Stores the flag without touching likeCount; a caller toggling the like must update the count
     * separately.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public void setPlotId(String plotId) {
        this.plotId = plotId;
    }

    public void setPlotImageUrl(String plotImageUrl) {
        this.plotImageUrl = plotImageUrl;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getTags; null
     * is accepted.
     */
    public void setTags(List<PlotCardTag> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
