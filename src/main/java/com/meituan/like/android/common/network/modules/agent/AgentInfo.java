/*
 * Holds one agent's profile and chat-session settings, copies them between instances and passes
 * them across Android Parcels. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and hands nested values to HintModel, AgentVoice, SessionConfig and
 * SocialLink. The boolean helpers turn numeric status codes, type strings and the optional
 * SessionConfig into display decisions. When sessionConfig is null, backtrace and reset are shown
 * and every other hide or show helper returns false.
 */
package com.meituan.like.android.common.network.modules.agent;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meituan.like.android.common.utils.OnOffUtils;
import com.meituan.passport.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class AgentInfo implements Parcelable {
    public static final String AGENT_TYPE_AGENT = "0";
    public static final String AGENT_TYPE_IMAGE_GENERATION = "7";
    public static final String AGENT_TYPE_INTERACTIVE_MESSAGE = "999";
    public static final String AGENT_TYPE_SYSTEM_NOTIFICATION = "998";
    public static final String AGENT_TYPE_INTERACTIVE_NOVEL = "66";
    /**
     * Private, unlike the other type codes; tested only through isBanBanAgent.
     */
    private static final String AGENT_TYPE_BANBAN = "8";

    public String agentId;
    public String agentType;
    public String name;
    public String uid;
    /**
     * description and greetingWords start as empty strings, but a Parcel round trip or
     * updateAgentInfo can still set them to null.
     */
    public String description = "";
    public String greetingWords = "";
    public String avatarUrl;
    public String pubId;
    public String backGroundImgUrl;
    public boolean isFollow;
    /**
     * Defaults to 1, so a freshly constructed agent is not offline.
     */
    public int status = 1;
    public List<HintModel> hint;
    public AgentVoice agentVoice;
    public SessionConfig sessionConfig;
    public boolean isPlayedGreeting;
    /**
     * Boxed; writeToParcel unboxes it, so it must not be null when the object is parcelled.
     */
    public Boolean inBlackList = Boolean.FALSE;
    public String tabColor;

    public int visibilityStatus;
    public int beingStatus;
    public boolean isUseRtc;
    public boolean canPin;

    public String creator;  //创建者
    public String interactionNum;   //交互次数
    public String shrinkDescription = "";   //智能体人设折叠描述
    public boolean isAgentDescExpandable = false; //智能体人设是否可折叠
    public boolean isAgentDescExpanded = false;   //智能体人设是否被折叠

    public int gender; // 性别
    public String chatBackGroundImgUrl; // 聊天背景

    public SocialLink socialLink;
    private int abilityCategory; // 能力类别

    public String getInteractionNum() {
        // A null or empty count reads as "0".
        if (TextUtils.isEmpty(interactionNum)) {
            return "0";
        } else {
            return interactionNum;
        }
    }

    public boolean isCreatedByCurrentUser() {
        // Compares the logged-in user's id, converted to a string, with uid; the result is false
        // whenever no user is logged in.
        String userId = String.valueOf(UserCenter.getInstance().getUserId());

        return UserCenter.getInstance().isLogin() && userId.equals(uid);
    }

    public void updateAgentInfo(AgentInfo agentInfo) {
        if (agentInfo == null) {
            return;
        }
        // This is a shallow copy, so hint, agentVoice, sessionConfig and socialLink end up shared
        // with the source. isPlayedGreeting, inBlackList, beingStatus, shrinkDescription and the
        // two description-expansion flags are not copied and keep this instance's values.
        this.agentId = agentInfo.agentId;
        this.agentType = agentInfo.agentType;
        this.name = agentInfo.name;
        this.uid = agentInfo.uid;
        this.description = agentInfo.description;
        this.greetingWords = agentInfo.greetingWords;
        this.avatarUrl = agentInfo.avatarUrl;
        this.pubId = agentInfo.pubId;
        this.backGroundImgUrl = agentInfo.backGroundImgUrl;
        this.isFollow = agentInfo.isFollow;
        this.status = agentInfo.status;
        this.isUseRtc = agentInfo.isUseRtc;
        this.canPin = agentInfo.canPin;
        this.agentVoice = agentInfo.agentVoice;
        this.tabColor = agentInfo.tabColor;
        this.chatBackGroundImgUrl = agentInfo.chatBackGroundImgUrl;
        this.visibilityStatus = agentInfo.visibilityStatus;
        this.creator = agentInfo.creator;
        this.interactionNum = agentInfo.interactionNum;
        this.gender = agentInfo.gender;
        this.hint = agentInfo.hint;
        this.sessionConfig = agentInfo.sessionConfig;
        this.socialLink = agentInfo.socialLink;
        this.abilityCategory = agentInfo.abilityCategory;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read by read. Here tabColor comes
        // before backGroundImgUrl, unlike the field declarations. A new field must be added at the
        // same position in both methods.
        dest.writeString(this.agentId);
        dest.writeString(this.agentType);
        dest.writeString(this.name);
        dest.writeString(this.uid);
        dest.writeString(this.description);
        dest.writeString(this.greetingWords);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.pubId);
        dest.writeString(this.tabColor);
        dest.writeString(this.backGroundImgUrl);
        dest.writeByte((byte) (this.isFollow ? 1 : 0));
        dest.writeInt(this.status);
        // writeTypedList delegates each entry to HintModel.writeToParcel.
        dest.writeTypedList(this.hint);
        dest.writeParcelable(this.agentVoice, flags);
        dest.writeParcelable(this.sessionConfig, flags);
        dest.writeByte((byte) (this.isPlayedGreeting ? 1 : 0));
        dest.writeInt(this.visibilityStatus);
        dest.writeInt(this.beingStatus);
        dest.writeByte((byte) (this.isUseRtc ? 1 : 0));
        dest.writeByte((byte) (this.canPin ? 1 : 0));
        dest.writeString(this.creator);
        dest.writeString(this.interactionNum);
        dest.writeString(this.shrinkDescription);
        dest.writeByte((byte) (this.isAgentDescExpandable ? 1 : 0));
        dest.writeByte((byte) (this.isAgentDescExpanded ? 1 : 0));
        dest.writeByte((byte) (this.inBlackList ? 1 : 0));
        dest.writeInt(gender);
        dest.writeString(chatBackGroundImgUrl);
        dest.writeParcelable(socialLink, flags);
        dest.writeInt(abilityCategory);
    }

    public AgentInfo() {
    }

    public AgentInfo(Parcel in) {
        this.agentId = in.readString();
        this.agentType = in.readString();
        this.name = in.readString();
        this.uid = in.readString();
        this.description = in.readString();
        this.greetingWords = in.readString();
        this.avatarUrl = in.readString();
        this.pubId = in.readString();
        this.tabColor = in.readString();
        this.backGroundImgUrl = in.readString();
        this.isFollow = in.readByte() != 0;
        this.status = in.readInt();
        // hint gets a new list before readTypedList fills it, so it is never null after
        // unparceling.
        this.hint = new ArrayList<HintModel>();
        in.readTypedList(this.hint, HintModel.CREATOR);
        // Each nested Parcelable is read with its own class's loader.
        this.agentVoice = in.readParcelable(AgentVoice.class.getClassLoader());
        this.sessionConfig = in.readParcelable(SessionConfig.class.getClassLoader());
        this.isPlayedGreeting = in.readByte() != 0;
        this.visibilityStatus = in.readInt();
        this.beingStatus = in.readInt();
        this.isUseRtc = in.readByte() != 0;
        this.canPin = in.readByte() != 0;
        this.creator = in.readString();
        this.interactionNum = in.readString();
        this.shrinkDescription = in.readString();
        this.isAgentDescExpandable = in.readByte() != 0;
        this.isAgentDescExpanded = in.readByte() != 0;
        this.inBlackList = in.readByte() != 0;
        this.gender = in.readInt();
        this.chatBackGroundImgUrl = in.readString();
        socialLink = in.readParcelable(SocialLink.class.getClassLoader());
        abilityCategory = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgentInfo> CREATOR = new Creator<AgentInfo>() {
        @Override
        public AgentInfo createFromParcel(Parcel source) {
            return new AgentInfo(source);
        }

        @Override
        public AgentInfo[] newArray(int size) {
            return new AgentInfo[size];
        }
    };

    /**
     * 全角色下线 对外展示已下架
     */
    public boolean isOffline() {
        // Any status other than 1 counts as offline, including the int default 0.
        return status != 1;
    }

    /**
     * 对内展示 当前即为未上线 为内容创作者提供环节差异
     */
    public boolean isInvisibilityAgent() {
        // visibilityStatus 3 means invisible and 1 means private; other values match neither.
        return visibilityStatus == 3;
    }

    public boolean isPrivateAgent() {
        return visibilityStatus == 1;
    }

    public boolean isReviewing() {
        // beingStatus 2 means reviewing, while 1 and 3 both count as approved in isApproved.
        return beingStatus == 2;
    }

    public boolean isApproved() {
        return beingStatus == 3 || beingStatus == 1;
    }

    public int getAbilityCategory() {
        return abilityCategory;
    }

    public boolean isBanBanAgent() {
        return AGENT_TYPE_BANBAN.equals(agentType);
    }

    public boolean isInteractiveMessage() {
        return AgentInfo.AGENT_TYPE_INTERACTIVE_MESSAGE.equals(agentType);
    }

    public boolean isCanPin() {
        // True if the agent's own flag allows pinning or OnOffUtils.isShowFunctionPin returns
        // true.
        return this.canPin || OnOffUtils.isShowFunctionPin();
    }

    /**
     * 复制消息、置顶消息、重试、删除等功能
     */
    public boolean isShowBacktraceSession() {
        // Shown by default; only an explicit "1" in sessionConfig hides it.
        return sessionConfig == null || !sessionConfig.isHideBacktraceSession();
    }

    /**
     * 显示图片
     */
    public boolean isShowImagePhotoAlbum() {
        // Hidden by default; it needs a sessionConfig whose flag is "1".
        return sessionConfig != null && sessionConfig.isShowImagePhotoAlbum();
    }

    /**
     * 显示重置会话
     */
    public boolean isShowResetSession() {
        // Same default as the backtrace check: shown unless sessionConfig sets "1".
        return sessionConfig == null || !sessionConfig.isHideResetSession();
    }

    /**
     * 隐藏对话创建区策划卡 包括 创建角色、调整人设、输入人设
     */
    public boolean isHideCreatePlotCard() {
        return sessionConfig != null && sessionConfig.isHideCreatePlotCard();
    }

    /**
     * 判断长按菜单是显示更多还是不显示更多
     */
    public boolean isHideLongClickMoreMenu() {
        // True only when both the plot card and the share-records entry are hidden, so it is false
        // without a sessionConfig.
        return isHideCreatePlotCard() && isHideShareChatRecords();
    }

    /**
     * 判断长按功能是否隐藏
     */
    public boolean isHideLongClickMenu() {
        return sessionConfig != null && sessionConfig.isHideLongClickMenu();
    }

    /**
     * 判断分享聊天记录是否隐藏
     */
    public boolean isHideShareChatRecords() {
        return sessionConfig != null && sessionConfig.isHideShareChatRecords();
    }

    /**
     * 底部输入框状态隐藏
     */
    public boolean isHideBottomSendBar() {
        return sessionConfig != null && sessionConfig.isHideBottomSendBar();
    }

    /**
     * 系统通知智能体
     */
    public boolean isSystemNotification() {
        return AgentInfo.AGENT_TYPE_SYSTEM_NOTIFICATION.equals(agentType);
    }

    public boolean isSocialLinkExist(){
        // Requires a non-empty id, not just a SocialLink object.
        return socialLink != null && !TextUtils.isEmpty(socialLink.getId());
    }
}
