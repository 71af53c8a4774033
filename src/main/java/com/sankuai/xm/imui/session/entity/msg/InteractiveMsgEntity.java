/*
 * Holds the display data for an interactive message: the agent's creation-time text, avatar,
 * background image and name, the user's avatar and name, and an event type, content and timestamp.
 * Its only methods are getters, so as declared the strings default to null and the timestamp to 0.
 */
package com.sankuai.xm.imui.session.entity.msg;

public class InteractiveMsgEntity {

    //智能体描述创建时间文案
    private String agentCreateTimeText;
    //智能体头像
    private String agentAvatar;
    //智能体背景图
    private String agentBackgroundImage;
    //智能体名字
    private String agentName;
    //用户头像
    private String userAvatar;
    //用户名字
    private String userName;
    //事件类型
    private String eventType;
    //事件内容
    private String eventContent;
    //时间戳
    private long timestamp;

    public String getAgentAvatar() {
        return agentAvatar;
    }

    public String getAgentBackgroundImage() {
        return agentBackgroundImage;
    }

    public String getAgentCreateTimeText() {
        return agentCreateTimeText;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getEventContent() {
        return eventContent;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Returns 0 when the timestamp was never set.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }
}
