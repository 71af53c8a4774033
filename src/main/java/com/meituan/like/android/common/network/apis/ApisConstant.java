/*
 * Holds relative endpoint paths as compile-time constants, which the LikeApis annotations can use
 * as values. Each path is resolved against the client's base URL.
 */
package com.meituan.like.android.common.network.apis;

public final class ApisConstant {

    /**
     * The auth paths sit under /app/user/v1, like the user status and base-info queries.
     */
    public static final String PATH_USER_AUTH_LOGIN = "/app/user/v1/auth/login";
    public static final String PATH_USER_AUTH_LOGOUT = "/app/user/v1/auth/logout";
    /**
     * This is a v1 load path, distinct from the v2 discover paths that getAgentDiscover uses.
     */
    public static final String PATH_AGENT_LIST = "/app/v1/agent/load";
    //获取AgentList
    public static final String PATH_AGENT_DISCOVER = "/app/v2/agent/discover";
    //获取游客AgentList
    public static final String PATH_AGENT_DISCOVER_VISITOR = "/app/v2/agent/discoverVisitor";
    //获取用户状态
    public static final String PATH_USER_QUERY_STATUS = "/app/user/v1/query/status";
    //查询agent详情
    public static final String PATH_GET_AGENT_LIST = "/app/v1/agent/detail";
    /**
     * Used by queryUserInfo, which returns the payload as a User.
     */
    public static final String PATH_QUERY_BASE_INFO = "/app/user/v1/query/base/info";
    //测试获取用户信息
    public static final String PATH_TEST_GET_USER_INFO_BY_MOBILE = "/test/mobile/token";
    //Display agent
    public static final String PATH_AGENT_EXPOSURE = "/app/v1/agent/exposure";
    //关注Display agent
    public static final String PATH_FRIENDSHIP_FOLLOW = "/app/v1/friendship/follow";
    //取关Display agent
    public static final String PATH_FRIENDSHIP_UNFOLLOW = "/app/v1/friendship/unfollow";
    //删除Display agent
    public static final String PATH_CONVERSATION_DELETE = "/app/v1/conversation/deleteOne";
    //删除acting agent
    public static final String PATH_CONVERSATION_DELETE_STORY = "/app/v1/conversation/deleteOneStory";
    /**
     * Conversation actions all sit under /app/v1/conversation. Reset shares the
     * ReqConversionDelete body with the two delete paths.
     */
    public static final String PATH_CONVERSATION_RESET = "/app/v1/conversation/resetOne";
    public static final String PATH_CONVERSATION_MESSAGE_PIN = "/app/v1/conversation/message/pin";
    public static final String PATH_CONVERSATION_MESSAGE_VOTE = "/app/v1/conversation/message/vote";
    public static final String PATH_CONVERSATION_OPEN_NOTIFY = "/app/v1/conversation/open/notify";
    public static final String PATH_CONVERSATION_PINNED = "/app/v1/conversation/pinnedOne";
    /**
     * getConversationPinnedList writes this same path as a literal, so editing this constant does
     * not move that call.
     */
    public static final String PATH_CONVERSATION_PINNED_LIST = "/app/v1/conversation/getPinnedList";
    /**
     * Each top-list path has a Visitor twin for guests, mirroring the discover pair.
     */
    public static final String PATH_GET_PINNED_TOP_LIST = "/app/v1/conversation/agentPinnedTopList";
    public static final String PATH_GET_PINNED_TOP_LIST_VISITOR = "/app/v1/conversation/agentPinnedTopListVisitor";
    public static final String PATH_GET_VOICE_CALL_RECORDS = "/app/v1/rtc/chatContent";
    public static final String PATH_GET_USER_CREATE_BEING_LIST = "/app/v1/being/list";
    /**
     * Unlike the rest, this path starts with /api rather than /app.
     */
    public static final String PATH_GET_USER_BAN_STATUS = "/api/v1/user/ban/status/get";

}
