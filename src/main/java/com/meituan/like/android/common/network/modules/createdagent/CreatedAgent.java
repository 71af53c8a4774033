/*
 * Describes one agent the user created, plus a flag marking a synthetic placeholder entry instead
 * of a real agent. getPlaceHolder builds that placeholder with a fixed name and the flag set,
 * leaving every other field null, zero or false. Visibility is stored as an int code and read
 * through isPrivate and isPublic against the PUBLICITY constants.
 */
package com.meituan.like.android.common.network.modules.createdagent;

import android.text.TextUtils;

/**
 * @description：创建伙伴信息
 */
public class CreatedAgent {
    //创建的伙伴Id
    private String agentId;
    //创建的伙伴头像Url
    private String avatarUrl;
    //创建的伙伴名
    private String name;
    //创建的伙伴状态
    private int beingStatus;
    //创建的伙伴创造者
    private String creator;
    //创建的伙伴可见性
    private int visibilityStatus;
    //创建的伙伴互动
    private String interactionNum;
    //是否为默认占位Item
    private boolean isPlaceHolderItem;

    public static final int PUBLICITY_PRIVATE = 1;

    public static final int PUBLICITY_PUBLIC = 2;

    /**
     * Neither isPrivate nor isPublic matches this code, so both return false for it, as they do
     * for the unset default 0.
     */
    public static final int PUBLICITY_INVISIBILITY = 3;

    public static CreatedAgent getPlaceHolder() {
        CreatedAgent createdAgent = new CreatedAgent();
        createdAgent.setName("创建仔仔");
        createdAgent.setPlaceHolderItem(true);
        return createdAgent;
    }

    public String getInteractionNum() {
        // A null or empty count is shown as "0" rather than returned as is.
        if (TextUtils.isEmpty(interactionNum)) {
            return "0";
        }
        return interactionNum;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getBeingStatus() {
        return beingStatus;
    }

    public String getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public boolean isPlaceHolderItem() {
        return isPlaceHolderItem;
    }

    public boolean isPrivate() {
        return visibilityStatus == PUBLICITY_PRIVATE;
    }

    public boolean isPublic() {
        return visibilityStatus == PUBLICITY_PUBLIC;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceHolderItem(boolean placeHolderItem) {
        isPlaceHolderItem = placeHolderItem;
    }
}
